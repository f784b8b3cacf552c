/*
 * Configures Google Mobile Ads objects for the Banner and Interstitial formats. Setup copies the
 * unit id (and the size, for banners) onto the SDK object, starts a load and installs an
 * AdListener that forwards SDK events to the format's Callable hooks. Hook exceptions are printed
 * and swallowed, so a failing callback does not escape the listener. Interstitials reload after
 * being closed; banners reload after a failed load.
 */
package com.zalvizo.animemusic.utils.ads;

import android.view.ViewGroup;

import com.zalvizo.animemusic.utils.ads.format.Banner;
import com.zalvizo.animemusic.utils.ads.format.Interstitial;
import com.google.android.gms.ads.AdListener;

public class AdMob {
    public void setUpInterstitial(final Interstitial interstitial) {
        // The unit id must be on the InterstitialAd before its first loadAd, which is why it is
        // set first.
        interstitial.getAd().setAdUnitId(interstitial.getAdUnit());
        loadInterstitial(interstitial);

        // The listener fetches hooks from the format each time an event fires, so hooks assigned
        // after setup are still honored.
        interstitial.getAd().setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdClicked();
                if (interstitial.getOnLoaded() != null) {
                    try {
                        interstitial.getOnLoaded().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (interstitial.getOnOpened() != null) {
                    try {
                        interstitial.getOnOpened().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdClosed() {
                // Starts the next request as soon as one ad is dismissed, so a later
                // showInterstitial can find an ad ready; the guard in loadInterstitial prevents a
                // duplicate request.
                loadInterstitial(interstitial);
                if (interstitial.getOnClosed() != null) {
                    try {
                        interstitial.getOnClosed().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void loadInterstitial(Interstitial interstitial) {
        // A request is sent only when the ad is neither loading nor loaded, so repeated calls
        // while one is pending or waiting to be shown do nothing.
        if (!interstitial.getAd().isLoading() && !interstitial.getAd().isLoaded()) {
            interstitial.getAd().loadAd(interstitial.getAdRequest());
        }
    }

    public void showInterstitial(Interstitial interstitial) {
        // If no ad is loading or loaded this starts a request, but show is still called straight
        // after, before that request can complete.
        loadInterstitial(interstitial);
        interstitial.getAd().show();
    }

    public void setUpBanner(final Banner banner) {
        // Size and unit id are copied before loadBanner because the AdView needs both before its
        // first load.
        banner.getAd().setAdSize(banner.getAdSize());
        banner.getAd().setAdUnitId(banner.getAdUnit());
        loadBanner(banner);

        banner.getAd().setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (banner.getOnLoaded() != null) {
                    try {
                        banner.getOnLoaded().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Each failure immediately sends a fresh request for the same banner; onError is
                // never called here.
                loadBanner(banner);
            }

            @Override
            public void onAdOpened() {
                if (banner.getOnOpened() != null) {
                    try {
                        banner.getOnOpened().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                if (banner.getOnClosed() != null) {
                    try {
                        banner.getOnClosed().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Unlike loadInterstitial, this loads unconditionally, so calling it while a request is
     * pending sends another one.
     */
    public void loadBanner(Banner banner) {
        banner.getAd().loadAd(banner.getAdRequest());
    }

    /**
     * An AdView that already has a parent makes addView throw IllegalStateException, so each
     * Banner can be shown in one container only.
     */
    public void showBanner(ViewGroup viewGroup, Banner banner) {
        viewGroup.addView(banner.getAd());
    }
}
