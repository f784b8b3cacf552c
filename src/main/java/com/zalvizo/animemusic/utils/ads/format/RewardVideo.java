/*
 * Wraps a Google Mobile Ads rewarded video: setUp starts a load and attaches a listener that logs
 * playback events and runs the caller's callbacks. onLoaded, onRewarded and onError are one-shot,
 * each cleared after it returns without throwing, and closing an ad starts a new load. Callers set
 * the callbacks, then call setUp, and call show once onLoaded fires.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;
import android.widget.Toast;

import com.zalvizo.animemusic.utils.fabric.EventLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.concurrent.Callable;

public class RewardVideo extends BaseFormat {

    private final RewardedVideoAd ad;

    /**
     * Read when the reward event arrives, so it can be set any time before then.
     */
    private Callable onRewarded;

    public RewardVideo(Context context, String adUnitId) {
        super(context);
        ad = MobileAds.getRewardedVideoAdInstance(context);
        adUnit = adUnitId;
    }

    public void loadRewardedVideoAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adUnit, adRequest);
    }

    public void show(){
        ad.show();
    }

    public void setOnRewarded(Callable onRewarded){
        this.onRewarded = onRewarded;
    }

    public void setUp(){
        loadRewardedVideoAd();
        ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            public void onRewardedVideoAdLoaded() {
                // Clearing onLoaded after it runs keeps the reload started in
                // onRewardedVideoAdClosed from running the caller's load handler a second time.
                if(onLoaded != null) {
                    // If call() throws, the exception is ignored and onLoaded stays set for the
                    // next load.
                    try {
                        onLoaded.call();
                        onLoaded = null;
                    } catch (Exception e) {
                    }
                }
            }
            public void onRewardedVideoStarted() {
                EventLog.rewardVideoPlay(context);
            }
            public void onRewardedVideoAdOpened() {
            }
            public void onRewardedVideoAdClosed() {
                // Starts loading the next ad right away so a later show() has one ready.
                loadRewardedVideoAd();
            }

            public void onRewarded(RewardItem rewardItem) {
                EventLog.rewardVideoRewarded(context);
                if(onRewarded != null) {
                    try {
                        onRewarded.call();
                        onRewarded = null;
                    } catch (Exception e) {
                    }
                }
            }
            public void onRewardedVideoAdLeftApplication() {
            }

            // Shows a short toast to the user in addition to running the caller's onError, which
            // is also one-shot.
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                EventLog.rewardVideoFailed(context);
                Toast.makeText(context, "Could not load the video. Please try again later.", Toast.LENGTH_SHORT).show();
                if(onError != null) {
                    try {
                        onError.call();
                        onError = null;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                EventLog.rewardVideoCompleted(context);
            }
        });
    }
}
