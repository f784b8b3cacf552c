/*
 * Loads a Google unified native ad through an AdLoader and renders it into a UnifiedNativeAdView.
 * setUp builds the loader from the context and stored unit id, asks for muted video and sends one
 * request. The loaded listener keeps the ad, sets isLoaded and runs onLoaded, while a failed load
 * runs onError. inflate reads that stored ad, so it may only be called after a load has succeeded,
 * and only with a UnifiedNativeAdView that contains the expected child ids.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvizo.animemusic.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public class NativeAdvanced extends Native {
    /**
     * Every setUp call replaces this, so a builder passed to setBuilder before setUp is discarded.
     */
    private AdLoader.Builder builder;
    /**
     * This is null until the first successful load, and each later load replaces it.
     */
    private UnifiedNativeAd unifiedNativeAd;

    public NativeAdvanced(Context context) {
        super(context);
    }

    public AdLoader.Builder getBuilder() {
        return builder;
    }

    public void setBuilder(AdLoader.Builder builder) {
        this.builder = builder;
    }

    public void setUp() {
        setBuilder(new AdLoader.Builder(context, getAdUnit()));
        getBuilder().forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The flag and the ad are stored before the hook runs, so onLoaded can call
                // inflate right away.
                isLoaded = true;
                NativeAdvanced.this.unifiedNativeAd = unifiedNativeAd;
                if (onLoaded != null) {
                    try {
                        onLoaded.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Video assets start muted, and the options apply to every ad this builder loads.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        getBuilder().withNativeAdOptions(adOptions);

        AdLoader adLoader = getBuilder().withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (onError != null) {
                    try {
                        onError.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).build();
        // Each setUp call builds a fresh AdRequest with no extra targeting; isSetUp then records
        // only that the request was sent.
        adLoader.loadAd(new AdRequest.Builder().build());
        isSetUp = true;
    }

    public void inflate(View view) {
        // The cast throws ClassCastException if the view passed in is not a UnifiedNativeAdView.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) view;

        VideoController vc = unifiedNativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView image = adView.findViewById(R.id.ad_image);

        // Video ads use the MediaView and hide the ImageView, and other ads do the reverse, so
        // only one asset slot is visible and registered on the ad view.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            image.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
        } else {
            adView.setImageView(image);
            mediaView.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            List<NativeAd.Image> images = unifiedNativeAd.getImages();
            // With an empty image list the ImageView stays visible but keeps whatever drawable it
            // held before.
            if (images.size() > 0) {
                image.setImageDrawable(images.get(0).getDrawable());
            }
        }

        // Asset views are registered on the ad view before setNativeAd so the SDK knows which view
        // shows which asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

        // Icon, store and advertiser may be missing, so they are checked
        // for null before trying to render them.
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getStore() == null) {
            // Store and advertiser use INVISIBLE, which keeps their space, whereas a missing icon
            // uses GONE and collapses.
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
        }

        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view is filled, so the ad is attached to a fully
        // populated view.
        adView.setNativeAd(unifiedNativeAd);
    }
}
