/*
 * Central entry point for showing ads: one shared instance keeps the Context from its first
 * getInstance call and lazily creates an AdMob helper and an FAN object. Banner and Interstitial
 * formats are built from string resources and handed to AdMob for setup and display. The
 * constructor creates the interstitial and starts its first load, so loading begins as soon as the
 * manager exists. Banners are built fresh on every show call.
 */
package com.zalvizo.animemusic.utils.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.ads.format.Banner;
import com.zalvizo.animemusic.utils.ads.format.Interstitial;
import com.google.android.gms.ads.AdSize;

import java.util.concurrent.Callable;

public class AdManager {
    private AdMob adMob;
    private FAN fan;
    private Context context;
    private static AdManager instance;
    private Interstitial interstitial;

    private AdManager(Context context) {
        this.context = context;
        // This runs after context is assigned because both the Interstitial and its unit id string
        // need the context.
        preLoadInterstitial();
    }

    /**
     * Only the first caller's Context is kept; later calls with another context get the same
     * instance, and their context is ignored.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public AdMob getAdMob() {
        if (adMob == null) {
            adMob = new AdMob();
        }
        return adMob;
    }

    public FAN getFAN() {
        if (fan == null) {
            fan = new FAN();
        }
        return fan;
    }

    public void showTopListBanner(ViewGroup viewGroup) {
        Banner banner = new Banner(context);
        banner.setAdUnit(context.getString(R.string.admob_top_list_banner_unit_id));
        banner.setAdSize(AdSize.SMART_BANNER);

        // setUpBanner sets the size and unit and starts the load before the view is attached, so
        // the ad fills in once the request returns.
        getAdMob().setUpBanner(banner);
        getAdMob().showBanner(viewGroup, banner);
    }

    /**
     * The banner's listener invokes onLoaded after each successful load; its return value is
     * ignored and any exception it throws is printed, not rethrown.
     */
    public void showRectBanner(ViewGroup viewGroup, Callable onLoaded) {
        Banner banner = new Banner(context);
        banner.setAdUnit(context.getString(R.string.admob_rect_banner_unit_id));
        banner.setAdSize(AdSize.MEDIUM_RECTANGLE);
        banner.setOnLoaded(onLoaded);

        getAdMob().setUpBanner(banner);
        getAdMob().showBanner(viewGroup, banner);
    }

    private void preLoadInterstitial() {
        interstitial = new Interstitial(context);
        interstitial.setAdUnit(context.getString(R.string.admob_interstitial_unit_id));

        getAdMob().setUpInterstitial(interstitial);
    }

    public void showInterstitial() {
        getAdMob().showInterstitial(interstitial);
        SharedPreferenceHelper.getInstance(context).lowerAdsRate();
    }

    /**
     * Exposes the single preloaded interstitial so callers can attach hooks; AdMob's listener
     * reads them when each event fires, so hooks set later still apply.
     */
    public Interstitial getInterstitial() {
        return interstitial;
    }
}
