/*
 * Tests the playback service by sending transport commands through a MediaControllerCompat on the
 * service's session token. Results are read back from the shared preferences, the session's
 * playback state and the Robolectric shadow of the service's private MediaPlayer. setUp seeds the
 * preferences with the first three backend tracks as the current playlist, the backend configs and
 * the song player type. Each command is followed by a main-looper idle, so work the service posts
 * has run before the asserts.
 */
package com.zalvizo.animemusic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.gson.Gson;
import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.interfaces.RepeatState;
import com.zalvizo.animemusic.interfaces.ShuffleState;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

import host.Host;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The player service's rules, driven through its own media session. */
public class BackgroundAudioServiceTest extends AppTestCase {
    private MediaControllerCompat controller;
    private MediaControllerCompat.TransportControls controls;
    private SharedPreferenceHelper prefs;
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        // subList(0, 3) keeps indices 0 to 2, so index 2 is the last track. The repeat test needs
        // that to see playback stop under REPEAT_OFF and wrap to 0 under REPEAT_ALL.
        songs = Arrays.asList(gson.fromJson(backend.data().get("tracks"), Song[].class)).subList(0, 3);
        prefs = SharedPreferenceHelper.getInstance(context);
        prefs.saveConfigs(gson.fromJson(backend.data().get("configs"), Configs.class));
        prefs.saveCurrentPlaylist(songs);
        prefs.savePlayerType(PlayerType.PLAY_SONG);
        controller = new MediaControllerCompat(context, service.getSessionToken());
        controls = controller.getTransportControls();
        // as a device does, the player reports a call made in a state that does not allow it
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    }

    private MediaPlayer player() {
        // The private field is read by name on each call, so renaming it fails only at run time. A
        // player the service swaps in is still the one returned.
        return ReflectionHelpers.getField(service, "mMediaPlayer");
    }

    private String url(int index) {
        // play() and source() both build the URL here, so the data source the shadow records
        // equals the expected one, query string included.
        return songs.get(index).getStreamUrl() + "?client_id=sc-token-4b8d1a06";
    }

    private DataSource source(int index) {
        return DataSource.toDataSource(url(index));
    }

    private void play(int index) {
        prefs.saveCurrentSongIndex(index);
        controls.playFromUri(Uri.parse(url(index)), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the track to its end (the audio device stand-in keeps looping on across reset, a real player does not). */
    private void finishTrack() {
        player().setLooping(false);
        // The clock moves by the remaining time plus 1 ms so playback passes the end. From
        // position 0 that is Host.TRACK_DURATION + 1 ms.
        ShadowLooper.idleMainLooper(Host.TRACK_DURATION - player().getCurrentPosition() + 1, TimeUnit.MILLISECONDS);
    }

    @Test
    public void trackEndFollowsRepeatState() {
        prefs.saveRepeatState(RepeatState.REPEAT_OFF);
        // Under REPEAT_OFF the end of track 1 loads track 2 and stores index 2. Track 2 is last,
        // so its end stops playback and the index stays 2.
        play(1);
        assertEquals(source(1), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        finishTrack();
        assertEquals(source(2), shadowOf(player()).getDataSource());
        assertEquals(2, prefs.getCurrentSongIndex());
        finishTrack();
        assertFalse(player().isPlaying());
        assertEquals(2, prefs.getCurrentSongIndex());

        prefs.saveRepeatState(RepeatState.REPEAT_ALL);
        play(2);
        finishTrack();
        assertEquals(source(0), shadowOf(player()).getDataSource());
        assertEquals(0, prefs.getCurrentSongIndex());

        // REPEAT_ONE is set while track 0 plays. At its end the same source is loaded and
        // restarted, and a position under 1000 ms shows it started over instead of sitting at the
        // end.
        prefs.saveRepeatState(RepeatState.REPEAT_ONE);
        finishTrack();
        assertEquals(source(0), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        assertTrue(player().getCurrentPosition() < 1000);
    }

    @Test
    public void shufflePicksAnotherTrackBothWays() {
        prefs.saveShuffleState(ShuffleState.SHUFFLE_ON);
        play(1);
        // The five steps run next, previous, next, previous, next. With three tracks, each step
        // must land on an index other than the one before and load that track's source.
        for (int i = 0; i < 5; i++) {
            int before = prefs.getCurrentSongIndex();
            if (i % 2 == 0) {
                controls.skipToNext();
            } else {
                controls.skipToPrevious();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(before, prefs.getCurrentSongIndex());
            assertEquals(source(prefs.getCurrentSongIndex()), shadowOf(player()).getDataSource());
        }
    }

    @Test
    public void playErrors() {
        play(0);
        // A server-died error while online shows the cannot-play toast and moves on from index 0
        // to index 1.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(service.getString(R.string.error_cannot_play), ShadowToast.getTextOfLatestToast());
        assertEquals(source(1), shadowOf(player()).getDataSource());
        ShadowToast.reset();

        // without a connection the same track is loaded again, waiting for play; once, not again on its own error
        setOffline();
        // Offline, the same kind of error shows no toast and keeps index 1.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(source(1), shadowOf(player()).getDataSource());
        assertEquals(1, prefs.getCurrentSongIndex());
        assertFalse(player().isPlaying());
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.ERROR, shadowOf(player()).getState());

        // a stream the device refuses
        ShadowMediaPlayer.addException(source(2), new IOException("refused"));
        // addException makes setting that data source throw, so play(2) ends with the "Data
        // error!" toast and nothing playing.
        play(2);
        assertEquals("Data error!", ShadowToast.getTextOfLatestToast());
        assertFalse(player().isPlaying());
    }

    @Test
    public void unpluggedHeadphonesPauseAndOfflineRadioHoldsNoLock() {
        play(0);
        // After the noisy-audio broadcast both the player and the session report paused.
        service.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player().isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());

        // The player type is set on the service's field directly, not through the saved
        // preference.
        service.playerType = PlayerType.PLAY_RADIO;
        setOffline();
        controls.play();
        shadowOf(Looper.getMainLooper()).idle();
        // The wakeLock field is read by reflection; after play() on offline radio it must not be
        // held.
        assertFalse(((PowerManager.WakeLock) ReflectionHelpers.getField(service, "wakeLock")).isHeld());
    }

    private void setOffline() {
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network cleared, getActiveNetworkInfo() returns null, which these tests
        // use as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
