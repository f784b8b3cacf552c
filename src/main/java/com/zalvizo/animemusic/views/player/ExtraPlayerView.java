/*
 * Expanded player panel that shows the current song's title, artwork, blurred background, seek bar
 * and transport buttons, and hands playback actions to an ExtraPlayerListener instead of playing
 * anything itself. The host pushes data in through setSong, setState and setPlayPosition. A flip
 * view alternates between the track art and a banner ad container on a Handler timer, which starts
 * only once the banner has loaded. The panel also runs a sleep timer that pauses playback after a
 * chosen number of minutes. It counts timer and favorite actions in shared preferences to decide
 * when to show an interstitial or a rating dialog.
 */
package com.zalvizo.animemusic.views.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.base.BaseActivity;
import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.models.event.AppUpdateEvent;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.Utils;
import com.zalvizo.animemusic.utils.ads.AdManager;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.utils.fabric.EventLog;
import com.zalvizo.animemusic.views.custom.PlayerButton;
import com.zalvizo.animemusic.views.custom.RepeatButton;
import com.zalvizo.animemusic.views.custom.ShuffleButton;
import com.zalvizo.animemusic.views.dialogs.AlarmTimerDialog;
import com.zalvizo.animemusic.views.dialogs.RateDialog;
import com.zalvizo.animemusic.views.dialogs.SelectPlaylistDialog;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import es.dmoral.toasty.Toasty;

import java.util.Date;
import java.util.concurrent.Callable;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;

public class ExtraPlayerView extends RelativeLayout {

    /**
     * Milliseconds the front (track) side stays up before the flip timer turns to the back side.
     */
    public static final int TIME_SHOW_TRACK = 5500;
    /**
     * Milliseconds the back side, where showAds puts the banner, stays up before flipping back to
     * the track.
     */
    public static final int TIME_SHOW_ADS = 25000;

    /**
     * Request code sent with the share intent through startActivityForResult.
     */
    public static final int REQUEST_CODE = 126;

    /**
     * Set to true only by the banner-loaded callback in loadAds, and it gates manual flips from
     * background taps.
     */
    private boolean isAdsLoadDone = false;
    /**
     * True while the user drags the seek bar, so that setPlayPosition does not overwrite the thumb
     * mid-drag.
     */
    private boolean isTrackingTouch = false;

    /**
     * Sleep-timer state: the start time in epoch ms, the minutes chosen and whether a timer is
     * pending. When the dialog is reopened, these give the minutes still left.
     */
    private long timeStartAlarm = 0;
    private int timeAlarmMinute = 0;
    private boolean isAlarmOn = false;

    private PlayerState state = PlayerState.PLAYER_STOPPED;

    private Song mSong;

    private Context context;
    private View rootView;
    private EasyFlipView easyFlipView;
    private PlayerButton btnStart;
    private View btnNext, btnPrev, btnClose, btnShare, btnAddToLibrary;
    private ImageButton btnAlarm;
    private ImageView imvThumb, imvBackground;
    private TextView tvPosition, tvDuration, tvTitle;
    private RepeatButton btnRepeat;
    private ShuffleButton btnShuffle;
    private SeekBar seekBar;
    private ViewGroup viewAdsContainer;

    private ExtraPlayerListener listener;

    private Handler alarmHandler = new Handler();
    /**
     * Fires when the sleep timer ends. It pauses playback and resets the timer state and icon, but
     * only when a listener is attached.
     */
    private Runnable alarmCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onPause();
                timeAlarmMinute = 0;
                timeStartAlarm = 0;
                isAlarmOn = false;
                btnAlarm.setImageResource(R.drawable.ic_alarm_add_24px);
            }
        }
    };

    /**
     * Both handlers are created on the constructing thread, normally the UI thread, so the
     * callbacks can touch views directly.
     */
    private Handler flipHandler = new Handler();
    private Runnable flipCallback = new Runnable() {
        @Override
        public void run() {
            easyFlipView.flipTheView();
        }
    };

    public ExtraPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending auto-flip so it cannot run against a view that has left the window.
        flipHandler.removeCallbacks(flipCallback);
        super.onDetachedFromWindow();
    }


    public void setListener(ExtraPlayerListener listener) {
        this.listener = listener;
    }


    /**
     * Wires every control before loadImage and loadAds run. loadAds needs viewAdsContainer, which
     * is looked up just before it.
     */
    private void init(Context context) {
        this.context = context;

        rootView = inflate(context, R.layout.view_player_extra, this);

        imvBackground = rootView.findViewById(R.id.imv_background);
        imvThumb = rootView.findViewById(R.id.imv_thumb);

        tvTitle = rootView.findViewById(R.id.tv_title);

        easyFlipView = rootView.findViewById(R.id.layout_flip_view);

        btnClose = rootView.findViewById(R.id.btn_back);
        btnStart = rootView.findViewById(R.id.btn_play);
        btnNext = rootView.findViewById(R.id.btn_next);
        btnPrev = rootView.findViewById(R.id.btn_prev);
        btnAlarm = rootView.findViewById(R.id.btn_alarm);
        btnShare = rootView.findViewById(R.id.btn_share);
        btnAddToLibrary = rootView.findViewById(R.id.btn_add_library);

        tvPosition = rootView.findViewById(R.id.tv_position_time);
        tvDuration = rootView.findViewById(R.id.tv_duration_time);
        seekBar = rootView.findViewById(R.id.seek_bar);
        btnShuffle = rootView.findViewById(R.id.btn_shuffle);
        btnRepeat = rootView.findViewById(R.id.btn_repeat);

        // Touch flipping is off, so the side changes only through the flip timer, background taps,
        // showAds and showImageTrack.
        easyFlipView.setFlipOnTouch(false);
        // Each finished flip schedules the next one, which keeps the two sides alternating.
        // removeCallbacks first makes sure only one flip is ever pending.
        easyFlipView.setOnFlipListener(new EasyFlipView.OnFlipAnimationListener() {
            @Override
            public void onViewFlipCompleted(EasyFlipView easyFlipView, EasyFlipView.FlipState newCurrentSide) {
                if (newCurrentSide == EasyFlipView.FlipState.FRONT_SIDE) {
                    flipHandler.removeCallbacks(flipCallback);
                    flipHandler.postDelayed(flipCallback, TIME_SHOW_TRACK);
                } else {
                    flipHandler.removeCallbacks(flipCallback);
                    flipHandler.postDelayed(flipCallback, TIME_SHOW_ADS);
                }
            }
        });

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollapse();
                }
            }
        });

        // The button reports the state it is leaving. Playing asks the host to pause, stopped asks
        // it to start, and any other state makes no call.
        btnStart.setChangeSateListener(new PlayerButton.ChangeStateListener() {
            @Override
            public void onChangeState(PlayerState state) {
                if (state == PlayerState.PLAYER_PLAYING) {
                    if (listener != null) {
                        listener.onPause();
                    }
                } else if (state == PlayerState.PLAYER_STOPPED) {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            }
        });

        btnPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrevious();
                }
            }
        });

        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNext();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in whole seconds, as set by setPlayPosition, so it is scaled to ms
                // for formatting. For example, 75 becomes 75000 ms, shown as 1:15 by the
                // formatter.
                tvPosition.setText(Utils.durationToString(progress * 1000L));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // Both values are in seconds, for example 90 of 180, so the listener can work
                    // out the fraction or the target time.
                    listener.onSeek(seekBar.getProgress(), seekBar.getMax());
                }
                // Cleared after onSeek, so the next position update from the player draws normally
                // again.
                isTrackingTouch = false;
            }
        });

        btnAlarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmTimerDialog dialog = new AlarmTimerDialog(getContext());
                if (isAlarmOn) {
                    // Minutes left equals the chosen minutes minus the whole minutes elapsed. For
                    // example, 30 set and 12.5 minutes gone gives 30 - 12 = 18.
                    int oldAlarm = timeAlarmMinute - (int)((new Date().getTime() - timeStartAlarm) / (1000 * 60));
                    dialog.setAlarmMinute(oldAlarm);
                }
                dialog.setListener(new AlarmTimerDialog.AlarmTimerListener() {
                    @Override
                    public void onCancel() {
                        alarmHandler.removeCallbacks(alarmCallback);
                        timeAlarmMinute = 0;
                        timeStartAlarm = 0;
                        isAlarmOn = false;
                        btnAlarm.setImageResource(R.drawable.ic_alarm_add_24px);
                    }

                    @Override
                    public void onOk(int alarmMinute) {
                        // Replaces any earlier timer. The delay converts minutes to ms, so 15
                        // becomes 900000, which fits in an int up to 35791 minutes.
                        alarmHandler.removeCallbacks(alarmCallback);
                        alarmHandler.postDelayed(alarmCallback, alarmMinute * 60 * 1000);

                        timeAlarmMinute = alarmMinute;
                        timeStartAlarm = new Date().getTime();
                        isAlarmOn = true;
                        btnAlarm.setImageResource(R.drawable.ic_alarm_on_24px);
                        // Each timer set raises a stored counter. When it reaches the configured
                        // rate, an interstitial is shown and the counter resets. With a rate of 3,
                        // every third set shows an ad, and a rate of 1 or less shows one every
                        // time.
                        if (SharedPreferenceHelper.getInstance(getContext()).getIsShowAds()) {
                            int timerCounter = SharedPreferenceHelper.getInstance(getContext()).getTimerCounter();
                            Configs configs = SharedPreferenceHelper.getInstance(getContext()).getConfigs();
                            SharedPreferenceHelper.getInstance(getContext()).saveTimerCounter(timerCounter + 1);
                            if (timerCounter + 1 >= configs.getTimerAdsRate()) {
                                EventLog.intersOnSetTimers(getContext());
                                AdManager.getInstance(getContext()).showInterstitial();
                                SharedPreferenceHelper.getInstance(getContext()).saveTimerCounter(0);
                            }
                        }
                    }
                });
                dialog.show();
            }
        });

        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a current song, which setSong provides.
                if (mSong == null) {
                    Toasty.error(getContext(), "Error!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                // Log
                EventLog.shareTrack(mSong.getId(), mSong.getTitle(), getContext());
                // Share
                String content = mSong.getTitle() + "\n" +
                        "\n" + "Download app at: https://play.google.com/store/apps/details?id=com.example.musicapp";
                // Plain-text ACTION_SEND with the song title. The cast requires the view to be
                // hosted in a BaseActivity.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.setType("text/plain");
                ((BaseActivity) getContext()).startActivityForResult(intent, REQUEST_CODE);
            }
        });

        btnAddToLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectPlaylistDialog dialog = new SelectPlaylistDialog(getContext());
                dialog.setListener(new SelectPlaylistDialog.DialogListener() {
                    @Override
                    public void onSelectPlaylist(Playlist playlist) {
                        // The null check runs only after a playlist has been picked, so the dialog
                        // opens even with no song.
                        if (mSong == null) {
                            Toasty.error(getContext(), "Error!", Toast.LENGTH_SHORT, true).show();
                            return;
                        }
                        // The playlist id is written onto the shared mSong object itself before it
                        // is stored.
                        mSong.setPlaylistId(playlist.getId());
                        new DatabaseHelper(getContext()).insertSong(mSong);
                        EventLog.favoriteTrack(mSong.getId(), mSong.getTitle(), getContext());
                        Toasty.success(getContext(), "Success!", Toast.LENGTH_SHORT, true).show();

                        // Update playlist
                        AppUpdateEvent event = new AppUpdateEvent();
                        // Posted on the default EventBus so that subscribers can reload their song
                        // lists.
                        event.setAction(AppUpdateEvent.UpdateAction.UPDATE_SONG);
                        EventBus.getDefault().post(event);

                        // Show ads
                        if (SharedPreferenceHelper.getInstance(getContext()).getIsShowAds()) {
                            // Same counter scheme as the sleep timer, but it counts favorites
                            // against getAdFavoriteAdsRate.
                            int adsCounter = SharedPreferenceHelper.getInstance(getContext()).getAddFavoriteCounter();
                            Configs configs = SharedPreferenceHelper.getInstance(getContext()).getConfigs();
                            SharedPreferenceHelper.getInstance(getContext()).saveAddFavoriteCounter(adsCounter + 1);
                            if (adsCounter + 1 >= configs.getAdFavoriteAdsRate()) {
                                EventLog.intersOnAddFavorite(getContext());
                                AdManager.getInstance(getContext()).showInterstitial();
                                SharedPreferenceHelper.getInstance(getContext()).saveAddFavoriteCounter(0);
                            }
                        }
                        // Show rate app dialog
                        try {
                            // An exception anywhere in this block skips the remaining steps,
                            // including saving the counter, and is then ignored.
                            RequestService.getInstance().increaseFavoriteCount(mSong.getId());
                            int favoriteCount = SharedPreferenceHelper.getInstance(getContext()).getKeyRateDialogFavoriteCount();
                            long showDialogDate = SharedPreferenceHelper.getInstance(getContext()).getKeyRateDialogShowAt();
                            int appOpenCount = SharedPreferenceHelper.getInstance(getContext()).getNumberOfAppOpen();

                            // The rating dialog may show only after the stored show-at time has
                            // passed.
                            boolean mustShowDate = (new Date().getTime() > showDialogDate);

                            SharedPreferenceHelper.getInstance(getContext()).saveKeyRateDialogFavoriteCount(favoriteCount + 1);

                            // Uses the incremented count. For example, the 4th favorite, with the
                            // show-at time passed and at least 2 app opens, shows the dialog.
                            if (favoriteCount + 1 > 3 && mustShowDate && appOpenCount > 1) {
                                new RateDialog(getContext()).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });

        imvBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the banner loads, tapping the background does nothing, so the ad side is
                // never shown empty.
                if (isAdsLoadDone) {
                    easyFlipView.flipTheView();
                }
            }
        });

        loadImage();
        viewAdsContainer = findViewById(R.id.ads_container);
        loadAds();
    }

    public void loadImage() {
        // Default background: the app icon, blurred and tinted. setSong replaces it with the
        // artwork once that loads.
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_500);
        Blurry.with(getContext()).color(ContextCompat.getColor(getContext(), R.color.colorBluryMain)).from(src).into(imvBackground);
        imvBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }


    private void loadAds() {
        SharedPreferenceHelper.getInstance(getContext()).getConfigs();
        // With ads off, the container is hidden and no banner callback runs. isAdsLoadDone stays
        // false and no flip timer is started, so the view stays on the track side.
        if (!SharedPreferenceHelper.getInstance(getContext()).getIsShowAds()) {
            viewAdsContainer.setVisibility(GONE);
            return;
        }
        // Called once the banner is shown. If the track side is up, it starts the first auto-flip
        // after TIME_SHOW_TRACK, and from then on the flip listener keeps the cycle going.
        AdManager.getInstance(context).showRectBanner(viewAdsContainer, new Callable() {
            @Override
            public Object call() throws Exception {
                if (easyFlipView.getCurrentFlipState() == EasyFlipView.FlipState.FRONT_SIDE) {
                    flipHandler.removeCallbacks(flipCallback);
                    flipHandler.postDelayed(flipCallback, TIME_SHOW_TRACK);
                }
                isAdsLoadDone = true;
                return null;
            }
        });
    }

    public void setState(PlayerState state) {
        this.state = state;
        // Keeps the play button in step with the host's player state, and that state decides which
        // listener call the button's next press makes.
        btnStart.setState(state);
    }

    /**
     * song must be non-null. The title updates at once, while the artwork loads asynchronously and
     * then fills both the blurred background and the thumbnail.
     */
    public void setSong(Song song) {
        mSong = song;
        tvTitle.setText(song.getTitle());
        Glide.with(getContext())
                .load(mSong.getArtworkUrl())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        try {
                            Blurry.with(getContext()).color(ContextCompat.getColor(getContext(), R.color.colorBluryMain)).from(bitmap).into(imvBackground);
                            imvBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }catch (OutOfMemoryError e) {
                            Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_500);
                            Blurry.with(getContext()).color(ContextCompat.getColor(getContext(), R.color.colorBluryMain)).from(src).into(imvBackground);
                            imvBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        imvThumb.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_500);
                        Blurry.with(getContext()).color(ContextCompat.getColor(getContext(), R.color.colorBluryMain)).from(src).into(imvBackground);
                        imvBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imvThumb.setImageBitmap(src);
                    }
                });

        // Re-reads the player type on every song change, so the controls match the current mode.
        setPlayerType();
    }

    public void setPlayerType() {
        // Only the PLAY_SONG mode allows seeking, shuffle, repeat and adding to a playlist. Other
        // modes use INVISIBLE rather than GONE, so the layout keeps its spacing.
        if (SharedPreferenceHelper.getInstance(getContext()).getPlayerType() == PlayerType.PLAY_SONG) {
            btnShuffle.setVisibility(VISIBLE);
            btnRepeat.setVisibility(VISIBLE);
            seekBar.setEnabled(true);
            btnAddToLibrary.setVisibility(VISIBLE);
        } else {
            btnShuffle.setVisibility(INVISIBLE);
            btnRepeat.setVisibility(INVISIBLE);
            seekBar.setEnabled(false);
            btnAddToLibrary.setVisibility(INVISIBLE);
        }
    }

    public void setPlayPosition(long position, long duration) {
        // Player updates are dropped during a drag so the thumb stays under the user's finger.
        if (isTrackingTouch) {
            return;
        }
        tvPosition.setText(Utils.durationToString(position));
        tvDuration.setText(Utils.durationToString(duration));
        // Max and progress are rounded to whole seconds. For example, a duration of 215600 ms
        // gives 216 and a position of 1499 ms gives 1.
        seekBar.setMax((int) Math.round((double) duration / 1000));
        seekBar.setProgress((int) Math.round((double) position / 1000));
    }

    /**
     * Flips only from the back side. When the flip completes, the listener schedules the next
     * auto-flip after TIME_SHOW_TRACK.
     */
    public void showImageTrack() {
        if (easyFlipView.getCurrentFlipState() == EasyFlipView.FlipState.BACK_SIDE) {
            easyFlipView.flipTheView();
        }
    }

    /**
     * Flips only from the front side. The flip listener then keeps the ad side up for
     * TIME_SHOW_ADS.
     */
    public void showAds() {
        if (easyFlipView.getCurrentFlipState() == EasyFlipView.FlipState.FRONT_SIDE) {
            easyFlipView.flipTheView();
        }
    }

    /**
     * Callbacks the host implements to act on the panel's controls. onSeek receives the progress
     * and max in seconds.
     */
    public interface ExtraPlayerListener {
        void onCollapse();

        void onStart();

        void onPause();

        void onPrevious();

        void onNext();

        void onSeek(int progress, int max);
    }
}
