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
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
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
 * This browser service owns the single player and the media session. It mirrors every state change
 * to the session, the notification and EventBus listeners.
 */
public class AudioPlayerService extends MediaBrowserServiceCompat
        implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    public static final String COMMAND_EXAMPLE = "command_example";

    /**
     * This is overwritten from preferences on each onPlayFromUri.
     */
    public PlayerType playerType = PlayerType.PLAY_SONG;

    private ExoPlayer mMediaPlayer;
    private MediaSessionCompat mMediaSessionCompat;
    private Song mPlayingSong;
    /**
     * This is true once the current source has been reloaded after an offline error.
     */
    private boolean isReloadedOffline;
    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pause the playback
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                pauseMedia();
            }
        }
    };
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();

            Timber.d("Service MediaSessionCompat = %s", "onPlay");

            // If focus is denied the play request is dropped, and no wake lock is acquired.
            if (!successfullyRetrievedAudioFocus()) {
                return;
            }

            acquireWakeLock();

            if (playerType == PlayerType.PLAY_RADIO) {
                // Radio does not resume from a paused position. It re-prepares the live stream,
                // and onPrepared then marks the session as playing.
                if (mPlayingSong != null && Utils.isAvailableInternet(getBaseContext())) {
                    setMediaPlayUrl(Uri.parse(mPlayingSong.getStreamUrl()));
                } else {
                    // The wake lock taken just above is released because nothing will play.
                    // ON_PAUSE lets listeners switch back to the paused state.
                    releaseWakeLock();
                    Toast.makeText(getBaseContext(), "Please check your Internet connection!", Toast.LENGTH_LONG).show();
                    PlayerEvent playerEvent = new PlayerEvent();
                    playerEvent.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
                    EventBus.getDefault().post(playerEvent);
                }
                return;
            }
            mMediaSessionCompat.setActive(true);

            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

            showPlayingNotification(PlayerState.PLAYER_PLAYING);
            mMediaPlayer.start();

            // The pending tick is removed before starting a new one, so only one update chain
            // runs. Otherwise each play would add a chain and UPDATE_POSITION would be posted
            // several times a second.
            stopUpdatePosition();
            startUpdatePosition();

            PlayerEvent playerEvent = new PlayerEvent();
            playerEvent.setAction(PlayerEvent.PlayerAction.ON_PLAY);
            EventBus.getDefault().post(playerEvent);
        }

        @Override
        public void onPause() {
            super.onPause();

            Timber.d("Service MediaSessionCompat = %s", "onPause");

            // The locks are released even if the player was already paused. The session state and
            // notification are still updated.
            releaseWakeLock();

            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }

            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);

            showPlayingNotification(PlayerState.PLAYER_STOPPED);
            stopUpdatePosition();

            PlayerEvent playerEvent = new PlayerEvent();
            playerEvent.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
            EventBus.getDefault().post(playerEvent);

        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            super.onPlayFromUri(uri, extras);

            // The player type is reloaded first, because onError, onCompletion and the skip
            // methods branch on it.
            playerType = SharedPreferenceHelper.getInstance(getBaseContext()).getPlayerType();

            Timber.d("Service MediaSessionCompat = %s", "onPlayFromUri");

            // The playlist and index come from shared preferences. The stored index must lie
            // within the stored list, or get throws before any source is set.
            mPlayingSong = SharedPreferenceHelper.getInstance(getBaseContext())
                    .getCurrentPlaylist()
                    .get(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentSongIndex());
            setMediaPlayUrl(uri);

        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);

            if (COMMAND_EXAMPLE.equalsIgnoreCase(command)) {
                Timber.d("Service MediaSessionCompat = %s", "onCommand");
            }
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);

            Timber.d("Service MediaSessionCompat = %s", "onSeekTo");

            seekTo(pos);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();

            Timber.d("Service MediaSessionCompat = %s", "onSkipToNext");

            skipToNext(true);
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();

            Timber.d("Service MediaSessionCompat = %s", "onSkipToPrevious");

            skipToPrevious(true);
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        initMediaPlayer(); // Initialize the MediaPlayer
        initMediaSession(); //Initialize the MediaSession
        initNoisyReceiver();
    }

    private void initNoisyReceiver() {
        //Handles headphones coming unplugged
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mNoisyReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            // Stopping before release clears the position updates and tells listeners playback
            // ended.
            stopMedia();
            mMediaPlayer.release();
        }

        releaseWakeLock();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        // This pairs with registerReceiver in onCreate. The receiver must stay registered until
        // here.
        unregisterReceiver(mNoisyReceiver);
        mMediaSessionCompat.release();
        stopForeground(true);
        Timber.d("onDestroy");
        super.onDestroy();
    }

    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    private void acquireWakeLock() {
        // Acquire the wifi lock
        if (wifiLock == null) {
            // Both locks are created lazily once and reused for the life of the service.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "myWifiLock");
            }
        }
        // Acquire a cpu wake lock
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":myPowerLock");
            }
        }

        // The isHeld checks keep at most one acquire outstanding. The platform wake lock is
        // reference-counted by default, and a single release would not free repeated acquires.
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();

        }
        if (wakeLock != null && !wakeLock.isHeld()) {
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


    private void initMediaPlayer() {
        mMediaPlayer = new ExoPlayer(getApplicationContext());
        // Set up MediaPlayer event listeners
        mMediaPlayer.setOnPreparedListener(new ExoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(boolean playWhenReady) {

                // This is reached when preparation finished without a request to play. Only the
                // play button is shown, and the session state is left unchanged.
                if (!playWhenReady) {
                    showPlayingNotification(PlayerState.PLAYER_STOPPED);
                    return;
                }

                Timber.d("Service mMediaPlayer = %s", "onPrepared");

                if (!successfullyRetrievedAudioFocus()) {
                    return;
                }

                mMediaSessionCompat.setActive(true); // Now the MediaSession is active
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

                showPlayingNotification(PlayerState.PLAYER_PLAYING);

                PlayerEvent playerEvent = new PlayerEvent();
                playerEvent.setAction(PlayerEvent.PlayerAction.ON_PREPARED);
                EventBus.getDefault().post(playerEvent);

                // The pending tick is cleared for the same reason as in onPlay: to keep a single
                // update chain.
                stopUpdatePosition();
                startUpdatePosition();
            }
        });

        mMediaPlayer.setOnErrorListener(new ExoPlayer.OnErrorListener() {
            @Override
            public void onError() {
                Timber.d("Service mMediaPlayer = %s", "setOnErrorListener");
                // Radio errors are ignored here. The user restarts the stream through onPlay.
                if (playerType == PlayerType.PLAY_RADIO) {
                    return;
                }

                // Without a connection the song is re-requested once with the access token merged
                // into its URL. With a connection the error counts as an unplayable song and
                // playback moves on without wrapping.
                if (!Utils.isAvailableInternet(getBaseContext())) {
                    if (mPlayingSong != null && !isReloadedOffline) {
                        Configs configs = SharedPreferenceHelper.getInstance(getApplicationContext()).getConfigs();
                        Uri uri = Uri.parse(Utils.mergeStreamSong(mPlayingSong.getStreamUrl(), configs.getScAccessToken()));
                        setMediaPlayUrl(uri);
                        // This flag is set only after setMediaPlayUrl returns, because
                        // setMediaPlayUrl clears it. Setting it earlier would let every later
                        // error retry again, so each source gets at most one offline reload.
                        isReloadedOffline = true;
                    }
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.error_cannot_play), Toast.LENGTH_SHORT).show();
                    skipToNext(false);
                }
            }
        });

        mMediaPlayer.setOnCompletionListener(new ExoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Timber.d("Service mMediaPlayer = %s", "setOnCompletionListener");
                // A live stream ending is treated as a pause rather than a move to another entry.
                if (playerType == PlayerType.PLAY_RADIO) {
                    PlayerEvent playerEvent = new PlayerEvent();
                    playerEvent.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
                    EventBus.getDefault().post(playerEvent);

                    setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    showPlayingNotification(PlayerState.PLAYER_STOPPED);
                    stopUpdatePosition();
                    return;
                }
                switch (SharedPreferenceHelper.getInstance(getBaseContext()).getRepeatState()) {
                    case REPEAT_ALL:
                        skipToNext(true);
                        break;
                    case REPEAT_OFF:
                        skipToNext(false);
                        break;
                    case REPEAT_ONE:
                        // Repeat-one rewinds the same prepared source instead of reloading it.
                        seekTo(0);
                        playMedia();
                        break;
                }
            }
        });

        mMediaPlayer.setVolume(1.0F);
    }

    private void playMedia() {
        if (mMediaPlayer == null) {
            return;
        }
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    private void stopMedia() {
        if (mMediaPlayer == null) {
            return;
        }
        // ON_PAUSE is posted only when playback was actually running.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            stopUpdatePosition();
            PlayerEvent playerEvent = new PlayerEvent();
            playerEvent.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
            EventBus.getDefault().post(playerEvent);

        }
    }

    private void pauseMedia() {
        if (mMediaPlayer == null) {
            return;
        }
        // This acts only while playing, so repeated focus losses or noisy broadcasts after a pause
        // do nothing.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            releaseWakeLock();

            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);

            showPlayingNotification(PlayerState.PLAYER_STOPPED);
            stopUpdatePosition();

            PlayerEvent playerEvent = new PlayerEvent();
            playerEvent.setAction(PlayerEvent.PlayerAction.ON_PAUSE);
            EventBus.getDefault().post(playerEvent);
        }
    }

    private void skipToNext(boolean isLoop) {
        ShuffleState shuffleState = SharedPreferenceHelper.getInstance(getApplicationContext()).getShuffleState();

        PlayingListModel playingListModel = new PlayingListModel();
        playingListModel.setPlayingSongs(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentPlaylist());
        playingListModel.setCurrentPlaying(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentSongIndex());

        Song song;
        // Shuffle picks a random entry and ignores isLoop. With shuffle off, isLoop chooses
        // between wrapping and the plain next song.
        if (shuffleState == ShuffleState.SHUFFLE_OFF) {
            if (!isLoop) {
                song = playingListModel.getNextSong();
            } else {
                song = playingListModel.getNextSongWithLoop();
            }
        } else {
            song = playingListModel.getRandomSong();
        }

        // The index is saved from the model after it moved, even when no song was returned. The
        // stored index therefore reflects the model's final position.
        SharedPreferenceHelper.getInstance(getBaseContext()).saveCurrentSongIndex(playingListModel.getCurrentPlaying());
        mPlayingSong = song;

        if (song != null) {
            Configs configs = SharedPreferenceHelper.getInstance(getApplicationContext()).getConfigs();
            // Songs need the access token merged into the stream URL, while radio URLs are used as
            // stored.
            Uri uri = playerType == PlayerType.PLAY_SONG
                    ? Uri.parse(Utils.mergeStreamSong(song.getStreamUrl(), configs.getScAccessToken()))
                    : Uri.parse(song.getStreamUrl());
            setMediaPlayUrl(uri);
        } else {
            // A null song ends playback: the position goes back to zero and ON_PAUSE is posted
            // only if something was playing.
            seekTo(0);
            stopMedia();
        }
    }

    private void skipToPrevious(boolean isLoop) {
        ShuffleState shuffleState = SharedPreferenceHelper.getInstance(getApplicationContext()).getShuffleState();

        PlayingListModel playingListModel = new PlayingListModel();
        playingListModel.setPlayingSongs(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentPlaylist());
        playingListModel.setCurrentPlaying(SharedPreferenceHelper.getInstance(getBaseContext()).getCurrentSongIndex());

        Song song;
        if (shuffleState == ShuffleState.SHUFFLE_OFF) {
            if (!isLoop) {
                song = playingListModel.getPreviousSong();
            } else {
                // The same rules as skipToNext apply, moving backwards.
                song = playingListModel.getPreviousSongWithLoop();
            }
        } else {
            song = playingListModel.getRandomSong();
        }

        SharedPreferenceHelper.getInstance(getBaseContext()).saveCurrentSongIndex(playingListModel.getCurrentPlaying());
        mPlayingSong = song;

        if (song != null) {
            Configs configs = SharedPreferenceHelper.getInstance(getApplicationContext()).getConfigs();
            Uri uri = playerType == PlayerType.PLAY_SONG
                    ? Uri.parse(Utils.mergeStreamSong(song.getStreamUrl(), configs.getScAccessToken()))
                    : Uri.parse(song.getStreamUrl());
            setMediaPlayUrl(uri);
        } else {
            seekTo(0);
            stopMedia();
        }
    }

    private void seekTo(long position) {
        if (mMediaPlayer != null) {
            // Narrowing to int wraps for positions above Integer.MAX_VALUE milliseconds, which is
            // about 24.8 days.
            mMediaPlayer.seekTo((int) position);
        }
    }

    private void showPlayingNotification(PlayerState state) {
        final NotificationCompat.Builder builder = MediaStyleHelper.from(getApplicationContext(), mMediaSessionCompat, mPlayingSong);

        if (builder == null) {
            return;
        }

        builder.addAction(new NotificationCompat.Action(
                R.drawable.ic_skip_previous_red_24px, "Previous",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));

        if (state == PlayerState.PLAYER_PLAYING) {
            builder.addAction(new NotificationCompat.Action(
                    R.drawable.ic_pause_red_24px, "Pause",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE)));

            builder.setOngoing(true);
        } else if (state == PlayerState.PLAYER_STOPPED) {
            builder.addAction(new NotificationCompat.Action(
                    R.drawable.ic_play_arrow_red_24px, "Play",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE)));

            builder.setOngoing(false);
        } else if (state == PlayerState.PLAYER_PREPARING) {
            builder.addAction(new NotificationCompat.Action(
                    R.drawable.ic_pause_red_24px, "Play",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY_PAUSE)));

            builder.setOngoing(false);
        }


        builder.addAction(new NotificationCompat.Action(
                R.drawable.ic_skip_next_red_24px, "Next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));

        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2)
                .setMediaSession(mMediaSessionCompat.getSessionToken()));


        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        // With no current song nothing is posted at all, and the built actions are discarded.
        if (mPlayingSong == null) {
            return;
        }

        Song song = mPlayingSong;

        Glide.with(getBaseContext())
                .load(song.getArtworkUrl())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        // The small icon is set here rather than on the builder above. Every path
                        // that builds the notification must set it first.
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        builder.setLargeIcon(resource);

                        if (state == PlayerState.PLAYER_PLAYING) {

                            // The notification is posted only from these Glide callbacks, after
                            // artwork loads or fails. Until one of them runs, the previous
                            // notification stays visible.
                            startForeground(Constant.NOTIFICATION_ID, builder.build());

                        } else if (state == PlayerState.PLAYER_STOPPED) {

                            // Posting as foreground and then leaving foreground with false keeps
                            // the paused notification on screen. It also lets the service be
                            // stopped and the notification be dismissed.
                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                            stopForeground(false);

                        } else if (state == PlayerState.PLAYER_PREPARING) {

                            startForeground(Constant.NOTIFICATION_ID, builder.build());

                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        builder.setSmallIcon(R.mipmap.ic_launcher);

                        if (state == PlayerState.PLAYER_PLAYING) {

                            startForeground(Constant.NOTIFICATION_ID, builder.build());

                        } else if (state == PlayerState.PLAYER_STOPPED) {

                            startForeground(Constant.NOTIFICATION_ID, builder.build());
                            stopForeground(false);

                        } else if (state == PlayerState.PLAYER_PREPARING) {

                            startForeground(Constant.NOTIFICATION_ID, builder.build());

                        }
                    }
                });
    }

    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mMediaSessionCompat = new MediaSessionCompat(getApplicationContext(), "Tag", mediaButtonReceiver, null);

        mMediaSessionCompat.setCallback(mMediaSessionCallback);
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

        mMediaSessionCompat.setMediaButtonReceiver(mediaPendingIntent);
        // This ties the browser service to this session so connected controllers reach
        // mMediaSessionCallback.
        setSessionToken(mMediaSessionCompat.getSessionToken());

    }

    private void setMediaPlayUrl(Uri uri) {
        // Clearing the flag gives every newly loaded source its own single offline reload in
        // onError.
        isReloadedOffline = false;
        if (playerType == PlayerType.PLAY_SONG) {
            mMediaPlayer.setDataSource(uri);
        } else {
            mMediaPlayer.setDataSource(uri);
        }
        mMediaPlayer.prepareAsync();
        mMediaPlayer.start();
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setAction(PlayerEvent.PlayerAction.ON_START);
        EventBus.getDefault().post(playerEvent);

        // The notification shows the preparing state until onPrepared or onPause replaces it.
        showPlayingNotification(PlayerState.PLAYER_PREPARING);
        initMediaSessionMetadata();
        // The session reports paused while the source prepares. onPrepared switches it to playing
        // once the source is ready.
        setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);

    }

    private void setMediaPlaybackState(int state) {
        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();

        if (state == PlaybackStateCompat.STATE_PLAYING) {
            // PAUSE is offered while playing and PLAY otherwise. Both states allow skipping.
            playbackstateBuilder.setActions(
                    PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_PAUSE);
        } else {
            playbackstateBuilder.setActions(
                    PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_PLAY);
        }
        // The position is reported as unknown with speed 0. Listeners get progress from
        // UPDATE_POSITION events instead.
        playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);

        mMediaSessionCompat.setPlaybackState(playbackstateBuilder.build());

    }

    private void initMediaSessionMetadata() {

        // With no song the session keeps its previous metadata.
        if (mPlayingSong == null) {
            return;
        }

        Song song = mPlayingSong;
        final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, song.getTitle());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, getString(R.string.app_name));

        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name));
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle());

        Glide.with(getBaseContext())
                .load(song.getArtworkUrl())
                .asBitmap()
                .error(R.drawable.ic_app_500)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        try {
                            metadataBuilder
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, resource);
                            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource);
                        } catch (Exception ex) {
                            Timber.e(ex);
                        }
                        // The metadata is published only after artwork loads. onLoadFailed
                        // publishes the same fields without a bitmap.
                        mMediaSessionCompat.setMetadata(metadataBuilder.build());
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        mMediaSessionCompat.setMetadata(metadataBuilder.build());
                    }
                });

    }

    private boolean successfullyRetrievedAudioFocus() {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int result = 0;
        if (audioManager != null) {
            result = audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else {
            // A missing AudioManager counts as denied focus, so playback never starts without
            // focus.
            return false;
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                 @Nullable Bundle rootHints) {
        // Only this app's own package may connect as a browser. Any other caller gets null and is
        // refused.
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }

        return null;
    }

    @Override
    public void onLoadChildren(@NonNull final String parentId,
                               @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // No browsable children are offered. The session is driven through transport controls
        // only.
        result.sendResult(null);

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mMediaPlayer != null)
                    mMediaPlayer.setVolume(1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pauseMedia();
                break;
            // Regaining focus after a transient loss restores volume only. Playback is not resumed
            // automatically.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pauseMedia();
                break;
            // Playback is ducked to 30% volume, and AUDIOFOCUS_GAIN restores it to full.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mMediaPlayer != null)
                    mMediaPlayer.setVolume(0.3f);
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This routes media-button intents, such as those from the notification actions, into
        // mMediaSessionCallback.
        MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);

        super.onStartCommand(intent, flags, startId);
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startUpdatePosition();
        }
    };

    private void startUpdatePosition() {
        // Default delay when not playing. While playing, the delay is recomputed: at position 2350
        // ms the next tick comes after 1000 - 350 = 650 ms, landing on 3000.
        long nextUpdate = 1000;
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

                long currentPosition = mMediaPlayer.getCurrentPosition();
                // A radio stream has no fixed length, so it reports duration equal to position.
                long currentDuration = currentPosition;
                if (playerType == PlayerType.PLAY_SONG) {
                    currentDuration = mMediaPlayer.getDuration();
                }

                PlayerEvent playerEvent = new PlayerEvent();
                playerEvent.setAction(PlayerEvent.PlayerAction.UPDATE_POSITION);
                playerEvent.setPosition(currentPosition);
                playerEvent.setDuration(currentDuration);
                EventBus.getDefault().post(playerEvent);

                // Align the next update with the next full second of playback
                nextUpdate = 1000 - (mMediaPlayer.getCurrentPosition() % 1000);

            }
        } catch (Exception ex) {

        }

        // This is reposted even when nothing is playing or the block above threw, so polling goes
        // on at one-second steps until stopUpdatePosition removes it.
        handler.postDelayed(runnable, nextUpdate);
    }

    private void stopUpdatePosition() {
        handler.removeCallbacks(runnable);
    }
}
