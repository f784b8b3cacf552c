// Stand-in for AdMob's InterstitialAd: an ad service here never fills, so there is never one to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Every load ends in a no-fill failure sent to the listener, and isLoaded stays false, whereas
     * the real ad can load and then show.
     */
    public void loadAd(AdRequest adRequest) {
        loading = true;
        AdRequest.answerNoFill(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
        Log.w(TAG, "The interstitial " + adUnitId + " has not loaded.");
    }
}
