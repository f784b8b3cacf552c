/*
 * Offers a rewarded video to unlock a playlist. Watch shows a loading overlay and starts loading a
 * RewardVideo; when it loads, the dialog is dismissed and the ad shown, and when the reward is
 * granted, playlistId is appended to the stored rewarded playlist ids and the listener's
 * onRewarded runs. A load failure hides the overlay and dismisses the dialog besides RewardVideo's
 * own toast, and Close notifies the listener, cancels and logs the event.
 */
package com.zalvizo.animemusic.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.ads.format.RewardVideo;
import com.zalvizo.animemusic.utils.fabric.EventLog;

import java.util.List;
import java.util.concurrent.Callable;

public class RewardVideoDialog extends Dialog {

    private final Context context;
    /**
     * Playlist id saved on reward; given at construction.
     */
    private int playlistId;
    private RelativeLayout loadingContainer;

    private DialogListener listener;

    public RewardVideoDialog(@NonNull Context context, int id) {
        super(context);
        this.context = context;
        playlistId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_reward_video);

        loadingContainer = findViewById(R.id.loading_container);
        TextView btnClose = findViewById(R.id.btn_close);
        TextView btnWatch = findViewById(R.id.btn_watch);

        // Touching outside does not dismiss, so the dialog normally ends through Close, a finished
        // load or a load error.
        this.setCanceledOnTouchOutside(false);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onClose();
                }
                cancel();

                EventLog.rewardVideoClose(context);
            }
        });

        btnWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onWatch();
                }

                onWatchBtnClick();
            }
        });
    }

    private void onWatchBtnClick() {
        loadingContainer.setVisibility(View.VISIBLE);
        // A new RewardVideo is created on every Watch click; it is final so the load callback
        // below can call show() on it.
        final RewardVideo rewardVideo = new RewardVideo(context, context.getString(R.string.admob_reward_video_unit_id));
        rewardVideo.setOnRewarded(new Callable() {
            @Override
            public Object call() throws Exception {
                List<Integer> rewardedList = SharedPreferenceHelper.getInstance(context).getRewardedPlaylistIds();
                // The id is added without checking whether it is already stored, so rewarding the
                // same playlist twice saves it twice.
                rewardedList.add(playlistId);
                SharedPreferenceHelper.getInstance(context).saveRewardedPlaylistIds(rewardedList);
                listener.onRewarded();
                return null;
            }
        });
        rewardVideo.setOnLoaded(new Callable() {
            @Override
            public Object call() throws Exception {
                loadingContainer.setVisibility(View.GONE);
                // The dialog is cancelled before show() so it is gone when the full-screen ad
                // appears.
                cancel();
                rewardVideo.show();
                return null;
            }
        });
        rewardVideo.setOnError(new Callable() {
            @Override
            public Object call() throws Exception {
                loadingContainer.setVisibility(View.GONE);
                cancel();
                return null;
            }
        });
        rewardVideo.setUp();
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public interface DialogListener{
        void onClose();
        void onRewarded();
        void onWatch();
    }
}
