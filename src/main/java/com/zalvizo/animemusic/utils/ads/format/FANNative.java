/*
 * Loads a com.facebook.ads NativeAd and binds it into a layout. setUp creates the ad from the
 * stored unit id, installs a listener that forwards errors and loads to the BaseFormat hooks,
 * starts the load and marks the format as set up. inflate then fills the title, social context,
 * call to action and sponsored label and registers views for clicks. setAdUnit must come before
 * setUp, and setUp must come before isLoaded and inflate, because the ad object is only created in
 * setUp.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvizo.animemusic.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FANNative extends Native {
    private NativeAd ad;

    public FANNative(Context context) {
        super(context);
    }

    @Override
    public boolean isLoaded() {
        return ad.isAdLoaded();
    }

    @Override
    public void setUp() {
        // Each setUp call builds a new NativeAd, replacing any earlier one held in this field.
        ad = new NativeAd(context, getAdUnit());
        ad.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Timber.d(adError.getErrorMessage());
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
        // This marks only that the request was sent; the ad may still be loading or may fail
        // later, so isLoaded is what tells whether it is ready.
        isSetUp = true;
    }

    @Override
    public void inflate(View view) {
        // Drops any earlier view registration so the same ad can be bound again, for example into
        // a reused row.
        ad.unregisterView();
        LinearLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
        // Emptying the container first keeps repeated inflate calls from stacking several
        // AdChoices icons.
        if (adChoicesContainer.getChildCount() > 0) {
            adChoicesContainer.removeAllViews();
        }
        adChoicesContainer.addView(adChoicesView, 0);

        AdIconView cover = view.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = view.findViewById(R.id.native_ad_title);
        MediaView mediaView = view.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = view.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Clickable areas of the ad
        List<View> clickableViews = new ArrayList<>();
        // The icon view is passed separately below and is not in this list, so only the title, the
        // button and the media view are registered as clickable.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(mediaView);

        // Register the title, CTA button and media view to listen for clicks.
        ad.registerViewForInteraction(view, mediaView, cover, clickableViews);
    }
}
