/*
 * Bundles a Google AdView with its size and a default AdRequest that is built once at
 * construction. AdMob copies the size and the inherited unit id onto the AdView and reuses the
 * same request for every reload.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Banner extends BaseFormat {
    private AdRequest adRequest;
    private AdView ad;
    /**
     * This is null until setAdSize is called, and it must be set before AdMob.setUpBanner, which
     * passes it straight to the AdView.
     */
    protected AdSize adSize;

    public Banner(Context context) {
        super(context);
        ad = new AdView(context);
        adRequest = new AdRequest.Builder().build();
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdView getAd() {
        return ad;
    }

    public void setAd(AdView ad) {
        this.ad = ad;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }
}
