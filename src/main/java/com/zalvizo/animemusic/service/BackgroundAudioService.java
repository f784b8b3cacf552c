package com.zalvizo.animemusic.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.interfaces.ShuffleState;
import com.zalvizo.animemusic.models.PlayingListModel;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.models.event.PlayerEvent;
import com.zalvizo.animemusic.utils.Constant;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.Utils;
import com.zalvizo.animemusic.views.main.MainActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Plays songs and radio streams in the background and exposes them through a MediaSession, its
 * notification and EventBus PlayerEvents. The playlist, song index, player type, and repeat and
 * shuffle states are read from SharedPreferenceHelper.
 */
public class BackgroundAudioService extends MediaBrowserServiceCompat implements
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    public static final String COMMAND_EXAMPLE = "command_example";
    private MediaPlayer mMediaPlayer;
    private MediaSessionCompat mMediaSessionCompat;
    private MediaControllerCompat.TransportControls transportControls;
    private Song mPlayingSong;
    private int resumePosition;
    public PlayerType playerType = PlayerType.PLAY_SONG;
    /**
     * True while playback should begin as soon as preparation finishes.
     */
    private boolean isAutoPlayPlayer = true;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Pause the playback
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                // Pauses only if audio is actually playing when output becomes noisy, such as when
                // headphones are unplugged.
                pauseMedia();
            }
            Log.i("PlayerDev", "mNoisyReceiver");
        }
    };

    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            Timber.d("Service MediaSessionCompat = onPlay");

            // Without audio focus the request is ignored and no state changes.
            if (!successfullyRetrievedAudioFocus()) {
                return;
            }
            acquireWakeLock();
            if (playerType == PlayerType.PLAY_RADIO) {
                // Radio resumes by reconnecting to the stream URL rather than restarting the
                // paused player. Without a network it reports paused instead.
                if (mPlayingSong != null && Utils.isAvailableInternet(getBaseContext())) {
                    setMediaPlayUrl(Uri.parse(mPlayingSong.getStreamUrl()));
                } else {
                    releaseWakeLock();
                    Toast.makeText(getBaseContext(), "Please check your Internet connection!", Toast.LENGTH_LONG)
                            .show();
                    PlayerEvent event = new PlayerEvent();
                    event.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
                    EventBus.getDefault().post(event);
                }
                return;
            }
            mMediaSessionCompat.setActive(true);
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            showPlayingNotification(PlayerState.PLAYER_PLAYING);
            try {
                // The catch rolls the session and notification back to paused when start throws.
                if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                }
            } catch (Exception error) {
                releaseWakeLock();
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                showPlayingNotification(PlayerState.PLAYER_STOPPED);
                return;
            }

            // Removing first keeps a single chain of runnable posts. Without it, each play would
            // start another loop and multiply the update events.
            stopUpdatePosition();
            startUpdatePosition();

            PlayerEvent event = new PlayerEvent();
            event.setAction(PlayerEvent.PlayerAction.ON_PLAY);
            EventBus.getDefault().post(event);
            isAutoPlayPlayer = true;
        }

        @Override
        public void onPause() {
            super.onPause();
            Timber.d("Service MediaSessionCompat = onPause");
            releaseWakeLock();
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            showPlayingNotification(PlayerState.PLAYER_STOPPED);

            stopUpdatePosition();
            PlayerEvent event = new PlayerEvent();
            event.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
            EventBus.getDefault().post(event);
            isAutoPlayPlayer = false;
        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            super.onPlayFromUri(uri, extras);
            // Read before setMediaPlayUrl because the player type decides which setDataSource
            // overload it uses.
            playerType = SharedPreferenceHelper.getInstance(getBaseContext()).getPlayerType();
            Timber.d("Service MediaSessionCompat = onPlayFromUri");
            // The saved song index must lie within the saved playlist, or List.get throws.
            mPlayingSong = SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentPlaylist().get(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentSongIndex());
            setMediaPlayUrl(uri);
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);
            Timber.d("Service MediaSessionCompat = onCommand");
            if (COMMAND_EXAMPLE.equalsIgnoreCase(command)) {
            }
        }

        @Override
        public void onSeekTo(long position) {
            super.onSeekTo(position);
            Timber.d("Service MediaSessionCompat = onSeekTo");
            BackgroundAudioService.this.seekTo(position);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            Timber.d("Service MediaSessionCompat = onSkipToNext");
            BackgroundAudioService.this.skipToNext(true);
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            Timber.d("Service MediaSessionCompat = onSkipToPrevious");
            BackgroundAudioService.this.skipToPrevious(true);
        }
    };

    public BackgroundAudioService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initMediaPlayer();
        initMediaSession();
        initNoisyReceiver();
    }

    private void initNoisyReceiver() {
        //Handles headphones coming unplugged
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mNoisyReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop and release the player, drop the locks and audio focus, unregister
        // the receiver registered in onCreate, release the session, then remove the notification.
        if (mMediaPlayer != null) {
            stopMedia();
            mMediaPlayer.release();
        }
        releaseWakeLock();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        unregisterReceiver(mNoisyReceiver);
        mMediaSessionCompat.release();
        stopForeground(true);
        Timber.d("onDestroy");
        super.onDestroy();
    }

    private void acquireWakeLock() {
        // Both locks are created once and reused across plays and pauses.
        if (wifiLock == null) {
            wifiLock = ((WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "myWifiLock");
        }

        if (wakeLock == null) {
            wakeLock = ((PowerManager) getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":myPowerLock");
        }

        // Wake and Wi-Fi locks are reference counted by default. The isHeld checks keep each lock
        // at a single acquire, so one release in releaseWakeLock frees it.
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * ======================
     * MEDIA PLAYER
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A prepare that was started before a pause still completes here. With auto play
                // off, only the stopped notification is shown, and the player stays prepared but
                // not started.
                if (!isAutoPlayPlayer) {
                    showPlayingNotification(PlayerState.PLAYER_STOPPED);
                    return;
                }
                Timber.d("Service mMediaPlayer = onPrepared");
                if (!successfullyRetrievedAudioFocus()) {
                    return;
                }

                mMediaSessionCompat.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                showPlayingNotification(PlayerState.PLAYER_PLAYING);
                playMedia();

                PlayerEvent event = new PlayerEvent();
                event.setAction(PlayerEvent.PlayerAction.ON_PREPARED);
                EventBus.getDefault().post(event);

                stopUpdatePosition();
                startUpdatePosition();
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Timber.d("Service mMediaPlayer = setOnErrorListener" + what + " - " + extra);
                if (playerType == PlayerType.PLAY_RADIO) {
                    // Returning true marks the error as handled, so MediaPlayer does not also
                    // invoke the completion listener. Radio errors are dropped silently.
                    return true;
                }

                // An unknown error while offline reloads the same song's stream URL instead of
                // moving on, so losing the network does not walk through the whole playlist.
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && !Utils.isAvailableInternet(getBaseContext())) {
                    if (mPlayingSong != null && isAutoPlayPlayer) {
                        Configs configs = SharedPreferenceHelper.getInstance(BackgroundAudioService.this).getConfigs();
                        Uri uri;
                        if (playerType == PlayerType.PLAY_SONG) {
                            uri = Uri.parse(Utils.mergeStreamSong(mPlayingSong.getStreamUrl(), configs.getScAccessToken()));
                        } else {
                            uri = Uri.parse(mPlayingSong.getStreamUrl());
                        }

                        setMediaPlayUrl(uri);
                        // Cleared after setMediaPlayUrl has set it to true. The retried source is
                        // prepared but not started, and a second offline error skips this branch
                        // because the flag is now false. Each song therefore gets at most one
                        // automatic retry.
                        isAutoPlayPlayer = false;
                    }
                    return true;
                }

                switch(what) {
                    // Server death, or an unknown error while a network is available, moves to the
                    // next song without wrapping. Other error codes leave playback as it is.
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        Toast.makeText(getBaseContext(), getString(R.string.error_cannot_play), Toast.LENGTH_SHORT)
                                .show();
                        BackgroundAudioService.this.skipToNext(false);
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        Toast.makeText(getBaseContext(), getString(R.string.error_cannot_play), Toast.LENGTH_SHORT)
                                .show();
                        BackgroundAudioService.this.skipToNext(false);
                        break;
                }
                return true;
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Timber.d("Service mMediaPlayer = setOnCompletionListener");
                if (playerType == PlayerType.PLAY_RADIO) {
                    PlayerEvent event = new PlayerEvent();
                    event.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
                    EventBus.getDefault().post(event);
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    showPlayingNotification(PlayerState.PLAYER_STOPPED);
                    stopUpdatePosition();
                    return;
                }

                // REPEAT_ALL skips with wrapping, REPEAT_OFF skips without wrapping, and
                // REPEAT_ONE rewinds and restarts the same source.
                switch (SharedPreferenceHelper.getInstance(getBaseContext()).getRepeatState()) {
                    case REPEAT_ALL:
                        skipToNext(true);
                        break;

                    case REPEAT_OFF:
                        skipToNext(false);
                        break;

                    case REPEAT_ONE:
                        seekTo(0);
                        playMedia();
                        break;
                }
            }
        });
        mMediaPlayer.setLooping(true);
        // MediaPlayer holds its own partial wake lock while playing, in addition to the locks this
        // service takes.
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setVolume(1f, 1f);
    }

    private void playMedia() {
        if (mMediaPlayer == null) return;
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    private void stopMedia() {
        if (mMediaPlayer == null) return;
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            stopUpdatePosition();
            PlayerEvent event = new PlayerEvent();
            event.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
            EventBus.getDefault().post(event);
        }
    }

    private void pauseMedia() {
        if (mMediaPlayer == null) return;
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            showPlayingNotification(PlayerState.PLAYER_STOPPED);
            stopUpdatePosition();

            PlayerEvent event = new PlayerEvent();
            event.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
            EventBus.getDefault().post(event);

            isAutoPlayPlayer = false;
            // Milliseconds into the track at the moment of pausing. resumeMedia seeks back to this
            // point.
            resumePosition = mMediaPlayer.getCurrentPosition();
            releaseWakeLock();
        }
    }

    private void resumeMedia() {
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.seekTo(resumePosition);
            mMediaPlayer.start();
        }
    }

    private void skipToNext(boolean loop) {
        ShuffleState shuffleState = SharedPreferenceHelper.getInstance(this).getShuffleState();

        PlayingListModel playingListModel = new PlayingListModel();
        playingListModel.setPlayingSongs(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentPlaylist());
        playingListModel.setCurrentPlaying(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentSongIndex());

        Song song = null;
        if (shuffleState == ShuffleState.SHUFFLE_OFF) {
            // User skips pass loop as true and use the WithLoop variants. REPEAT_OFF completion
            // and playback errors pass false.
            if (!loop) {
                song = playingListModel.getNextSong();
            } else {
                song = playingListModel.getNextSongWithLoop();
            }
        } else {
            // With shuffle on, the loop flag is ignored and any song may be chosen.
            song = playingListModel.getRandomSong();
        }

        // Persists the index the model moved to, so later lookups such as onPlayFromUri and the
        // next skip start from the new song.
        SharedPreferenceHelper.getInstance(getBaseContext()).saveCurrentSongIndex(playingListModel.getCurrentPlaying());

        mPlayingSong = song;

        if (song != null) {
            Configs configs = SharedPreferenceHelper.getInstance(BackgroundAudioService.this).getConfigs();

            Uri uri;
            if (playerType == PlayerType.PLAY_SONG) {
                uri = Uri.parse(Utils.mergeStreamSong(song.getStreamUrl(), configs.getScAccessToken()));
            } else {
                uri = Uri.parse(song.getStreamUrl());
            }

            setMediaPlayUrl(uri);
        } else {
            seekTo(0);
            stopMedia();
        }
    }

    private void skipToPrevious(boolean loop) {
        ShuffleState shuffleState = SharedPreferenceHelper.getInstance(this).getShuffleState();
        PlayingListModel playingListModel = new PlayingListModel();
        playingListModel.setPlayingSongs(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentPlaylist());
        playingListModel.setCurrentPlaying(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentSongIndex());

        Song song = null;
        if (shuffleState == ShuffleState.SHUFFLE_OFF) {
            if (!loop) {
                song = playingListModel.getPreviousSong();
            } else {
                song = playingListModel.getPreviousSongWithLoop();
            }
        } else {
            song = playingListModel.getRandomSong();
        }

        SharedPreferenceHelper.getInstance(getBaseContext()).saveCurrentSongIndex(playingListModel.getCurrentPlaying());

        mPlayingSong = song;

        if (song != null) {
            Configs configs = SharedPreferenceHelper.getInstance(BackgroundAudioService.this).getConfigs();

            Uri uri;
            if (playerType == PlayerType.PLAY_SONG) {
                uri = Uri.parse(Utils.mergeStreamSong(song.getStreamUrl(), configs.getScAccessToken()));
            } else {
                uri = Uri.parse(song.getStreamUrl());
            }

            setMediaPlayUrl(uri);
        } else {
            seekTo(0);
            stopMedia();
        }
    }

    private void seekTo(long position) {
        if (mMediaPlayer != null) mMediaPlayer.seekTo((int) position);
    }

    /**
     * ======================
     * NOTIFICATION
     */
    private void showPlayingNotification(PlayerState playerState) {
        final NotificationCompat.Builder builder = MediaStyleHelper.from(this, mMediaSessionCompat, mPlayingSong);
        if (builder == null) {
            return;
        }

        //skip previous
        builder.addAction(new NotificationCompat.Action(
                R.drawable.ic_skip_previous_red_24px, "Previous",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        this,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));

        //play/pause
        if (playerState == PlayerState.PLAYER_PLAYING) {
            builder.addAction(new NotificationCompat.Action(
                    R.drawable.ic_pause_red_24px, "Pause",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            this,
                            PlaybackStateCompat.ACTION_PLAY_PAUSE)));
            builder.setOngoing(true);
        } else if (playerState == PlayerState.PLAYER_STOPPED) {
            builder.addAction(new NotificationCompat.Action(
                    R.drawable.ic_play_arrow_red_24px, "Play",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            this,
                            PlaybackStateCompat.ACTION_PLAY_PAUSE)));
            builder.setOngoing(false);
        } else if (playerState == PlayerState.PLAYER_PREPARING) {
            builder.addAction(new NotificationCompat.Action(
                    R.drawable.ic_pause_red_24px, "Play",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            this,
                            PlaybackStateCompat.ACTION_PLAY_PAUSE)));
            builder.setOngoing(false);
        }

        //skip next
        builder.addAction(new NotificationCompat.Action(
                R.drawable.ic_skip_next_red_24px, "Next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        this,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));

        // Compact view indices 0, 1 and 2 refer to the actions in the order added above: previous,
        // play or pause, next. Adding or dropping an action shifts them.
        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2)
                .setMediaSession(mMediaSessionCompat.getSessionToken()));

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on every notification update.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // Without a song the builder is discarded. The notification is posted only from the Glide
        // callbacks below, after the artwork loads or fails.
        if (mPlayingSong == null) return;
        Song song = mPlayingSong;

        Glide.with(getBaseContext())
                .load(song.getArtworkUrl())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        builder.setLargeIcon(resource);
                        if (playerState == PlayerState.PLAYER_PLAYING) {
                            // Each call posts under the same NOTIFICATION_ID, replacing the
                            // earlier notification.
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                        } else if (playerState == PlayerState.PLAYER_STOPPED) {
                            // Starting and then stopping foreground with false keeps the
                            // notification on screen. While paused, the user can dismiss it and
                            // the system can stop the service.
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                            stopForeground(false);
                        } else if (playerState == PlayerState.PLAYER_PREPARING) {
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        if (playerState == PlayerState.PLAYER_PLAYING) {
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                        } else if (playerState == PlayerState.PLAYER_STOPPED) {
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                            stopForeground(false);
                        } else if (playerState == PlayerState.PLAYER_PREPARING) {
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                        }
                    }
                });
    }

    /**
     * ======================
     * MEDIA SESSION
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mMediaSessionCompat = new MediaSessionCompat(getApplicationContext(), "Tag", mediaButtonReceiver, null);
        mMediaSessionCompat.setCallback(mMediaSessionCallback);
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

        transportControls = mMediaSessionCompat.getController().getTransportControls();

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
        mMediaSessionCompat.setMediaButtonReceiver(pendingIntent);

        // Publishing the token lets MediaBrowser clients reach this session.
        setSessionToken(mMediaSessionCompat.getSessionToken());
    }

    private void setMediaPlayUrl(Uri url) {
        // Set before preparing so that onPrepared starts playback. pauseMedia and onPause clear
        // it, so a prepare that finishes after a pause only shows the stopped notification.
        isAutoPlayPlayer = true;
        try {
            // stop throws IllegalStateException from the idle or error state, so both calls are
            // wrapped. reset returns the player to the idle state that setDataSource requires.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        } catch (Exception ignored) {

        }
        try {
            // PLAY_SONG uses the Context and Uri overload, and other types pass the URL string.
            // playerType must therefore be set before this call.
            if (playerType == PlayerType.PLAY_SONG) {
                mMediaPlayer.setDataSource(getApplicationContext(), url);
            } else {
                mMediaPlayer.setDataSource(url.toString());
            }
        } catch (Exception error) {

            try {
                Toast.makeText(getApplicationContext(), "Data error!", Toast.LENGTH_LONG).show();
                // Releasing and calling initMediaPlayer rebuilds the player with all listeners
                // attached again, then retries the same source once. A second failure ends in
                // onPause, which releases the locks and posts ON_PAUSE.
                mMediaPlayer.release();
                initMediaPlayer();
                if (playerType == PlayerType.PLAY_SONG) {
                    mMediaPlayer.setDataSource(getApplicationContext(), url);
                } else {
                    mMediaPlayer.setDataSource(url.toString());
                }
            } catch (Exception err) {
                mMediaSessionCallback.onPause();
                return;
            }
        }

        try {
            // Preparation runs in the background and playback starts in the OnPreparedListener.
            // Until then the notification shows PLAYER_PREPARING and the session reports paused.
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            Toast.makeText(getApplicationContext(), "Data error!", Toast.LENGTH_LONG).show();
            mMediaSessionCallback.onPause();
            return;
        }

        initMediaSessionMetadata();

        PlayerEvent event = new PlayerEvent();
        event.setAction(PlayerEvent.PlayerAction.ON_START);
        EventBus.getDefault().post(event);

        showPlayingNotification(PlayerState.PLAYER_PREPARING);
        setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
    }

    private void setMediaPlaybackState(int state) {
        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
        // While playing, PAUSE is advertised. In every other state PLAY is advertised, so
        // controllers show the matching button.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);

        } else {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        }
        // Position is reported as unknown with speed 0. Progress reaches the UI through
        // UPDATE_POSITION events instead.
        playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mMediaSessionCompat.setPlaybackState(playbackstateBuilder.build());
    }

    private void initMediaSessionMetadata() {
        if (mPlayingSong == null) return;
        Song song = mPlayingSong;

        final MediaMetadataCompat.Builder mediaMetaData = new MediaMetadataCompat.Builder();
        mediaMetaData.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, song.getTitle());
        mediaMetaData.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, getString(R.string.app_name));
        mediaMetaData.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);
        mediaMetaData.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);
        mediaMetaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name));
        mediaMetaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle());

        Glide.with(getBaseContext())
                .load(song.getArtworkUrl())
                .asBitmap()
                .error(R.drawable.ic_app_500)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        try {
                            mediaMetaData.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, resource);
                            mediaMetaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                            mediaMetaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                        } catch (Exception ignore) {

                        }
                        // Metadata reaches the session only from these callbacks, after the
                        // artwork request settles. Without a song none is set.
                        mMediaSessionCompat.setMetadata(mediaMetaData.build());
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        mMediaSessionCompat.setMetadata(mediaMetaData.build());
                    }
                });
    }

    /**
     * ======================
     * AUDIO FOCUS
     */
    private boolean successfullyRetrievedAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * ======================
     * MEDIA BROWSER SERVICE
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                 @Nullable Bundle rootHints) {
        // Only this app's own package gets a browse root. Returning null refuses other clients.
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }

        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // No browsable children are offered.
        result.sendResult(null);
    }

    /**
     * ======================
     * ETC
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // restore full volume
                if (mMediaPlayer != null) mMediaPlayer.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                pauseMedia();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback
                pauseMedia();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing at an attenuated level
                if (mMediaPlayer != null) mMediaPlayer.setVolume(0.3f, 0.3f);
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        //Invoked when playback of a media source has completed.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Media button intents delivered to the service are forwarded to the session callback.
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startUpdatePosition();
        }
    };

    /**
     * Created while the service is constructed, so the runnable runs on that thread's looper.
     */
    private Handler handler = new Handler();

    private void startUpdatePosition() {
        // Used unchanged when nothing is playing.
        long mDelayMillis = 1000;

        // Player queries can throw IllegalStateException in some states. Errors are swallowed so
        // the next tick is still scheduled.
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                long position = mMediaPlayer.getCurrentPosition();
                // Radio streams report the position as the duration, so listeners see the two
                // values equal for PLAY_RADIO.
                long duration = position;
                if (playerType == PlayerType.PLAY_SONG) {
                    duration = mMediaPlayer.getDuration();
                }
                PlayerEvent event = new PlayerEvent();
                event.setAction(PlayerEvent.PlayerAction.UPDATE_POSITION);
                event.setPosition(position);
                event.setDuration(duration);
                EventBus.getDefault().post(event);

                // Aligns the next tick with the next whole second of playback. At a position of
                // 2350 ms the delay is 1000 - 350 = 650 ms, so the next update lands near 3000 ms.
                mDelayMillis = 1000 - (mMediaPlayer.getCurrentPosition() % 1000);
            }
        } catch (Exception ignored) {

        }

        // This is rescheduled on every call, even when nothing is playing or an exception was
        // swallowed, so the loop ends only through stopUpdatePosition. While idle it ticks every
        // 1000 ms without posting events.
        handler.postDelayed(runnable, mDelayMillis);
    }

    private void stopUpdatePosition() {
        handler.removeCallbacks(runnable);
    }
}
