/*
 * Loads a com.facebook.ads NativeBannerAd and binds it into a layout that has two AdChoices
 * containers. setUp creates the ad from the stored unit id, forwards errors and loads to the
 * BaseFormat hooks, starts loading and sets isSetUp. inflate fills the text views and registers
 * the title, button and icon for clicks. The ad exists only after setUp, so isLoaded and inflate
 * must not run before it, and setAdUnit must come before setUp.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.animemusic.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class NativeBanner extends Native {
    private NativeBannerAd ad;

    public NativeBanner(Context context) {
        super(context);
    }

    @Override
    public boolean isLoaded() {
        // Reads the SDK's state, because the inherited isLoaded field is never set by this class.
        return ad.isAdLoaded();
    }

    @Override
    public void setUp() {
        // Each setUp call builds a new NativeBannerAd, replacing any earlier one.
        ad = new NativeBannerAd(context, getAdUnit());
        ad.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Unlike FANNative, the error message is not logged before the hook runs.
                if (getOnError() != null) {
                    try {
                        getOnError().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (getOnLoaded() != null) {
                    try {
                        getOnLoaded().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        ad.loadAd();
        // This is set once the request is sent, not once the ad loads.
        isSetUp = true;
    }

    @Override
    public void inflate(View view) {
        // Clears any earlier registration so the ad can be bound to a reused view.
        ad.unregisterView();
        RelativeLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        RelativeLayout adChoicesContainerRanking = view.findViewById(R.id.ad_choices_container_ranking);
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), ad, true);
        // Two separate AdChoicesView objects are needed because a view can belong to only one
        // parent.
        AdChoicesView adChoicesViewRanking = new AdChoicesView(getContext(), ad, true);
        // Both containers are emptied every time, so repeated inflate calls do not add extra
        // icons.
        adChoicesContainer.removeAllViews();
        adChoicesContainerRanking.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);
        adChoicesContainerRanking.addView(adChoicesViewRanking, 0);

        TextView nativeAdTitle = view.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = view.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);
        AdIconView cover = view.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Clickable areas of the ad
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // The icon is both clickable and the icon view passed below, since this format has no
        // media view.
        clickableViews.add(cover);

        // Register the title, CTA button and icon to listen for clicks.
        ad.registerViewForInteraction(view, cover, clickableViews);
    }
}
