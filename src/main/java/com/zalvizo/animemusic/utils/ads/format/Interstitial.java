/*
 * Pairs a Google InterstitialAd with a default AdRequest built at construction. The unit id kept
 * in BaseFormat is copied onto the InterstitialAd by AdMob.setUpInterstitial, and this same
 * request object is reused for every load, including the reload after close.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Interstitial extends BaseFormat {
    private InterstitialAd ad;
    private AdRequest adRequest;

    public Interstitial(Context context) {
        super(context);
        ad = new InterstitialAd(context);
        adRequest = new AdRequest.Builder().build();
    }

    public InterstitialAd getAd() {
        return ad;
    }

    public void setAd(InterstitialAd ad) {
        this.ad = ad;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }
}
