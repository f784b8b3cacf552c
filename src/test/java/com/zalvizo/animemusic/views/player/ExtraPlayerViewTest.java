/*
 * Exercises playback started from the main screen: tapping list rows, the play, previous, next,
 * seek, shuffle and repeat controls, the sleep timer, sharing and a stream that fails. Each test
 * starts from a freshly launched activity; tap lays out a tab's list and taps a row, click
 * performs a click and drains the main looper, and view limits lookups to the extra_player view.
 * The playing track is checked in three places at once: the media player held by the test base's
 * service, the saved current song index and the title shown in the player. The expected data
 * source is built from the backend track's stream URL and the configs' access token.
 */
package com.zalvizo.animemusic.views.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.JsonObject;
import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.interfaces.RepeatState;
import com.zalvizo.animemusic.interfaces.ShuffleState;
import com.zalvizo.animemusic.service.BackgroundAudioService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.fabric.ActionEventFabric;
import com.zalvizo.animemusic.views.custom.PlayerButton;
import com.zalvizo.animemusic.views.custom.RepeatButton;
import com.zalvizo.animemusic.views.custom.ShuffleButton;
import com.zalvizo.animemusic.views.dialogs.AlarmTimerDialog;
import com.zalvizo.animemusic.views.main.MainActivity;

import host.Host;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Playback from the main screen: list rows, the expanded player and the player service as the app joins them. */
public class ExtraPlayerViewTest extends AppTestCase {
    /**
     * Pager positions of the Ranking and New Songs tabs.
     */
    private static final int RANKING = 0;
    private static final int NEW_SONGS = 4;

    private MainActivity main;
    private SharedPreferenceHelper prefs;

    @Before
    public void launch() {
        main = Host.launch();
        prefs = SharedPreferenceHelper.getInstance(main);
    }

    /** Taps a row of a tab's list (with ads on, row 0 is a banner). */
    private void tap(int tab, int row) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        RecyclerView rows = page.findViewById(R.id.rcv_list);
        // Waits until the adapter holds more than row items, so the tapped row exists after
        // layout.
        Host.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > row);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        click(rows.getChildAt(row).findViewById(R.id.view_root));
    }

    private void click(View view) {
        view.performClick();
        // Draining the main looper after each click lets work the click posted run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return main.findViewById(R.id.extra_player).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private MediaPlayer player() {
        // Reads the service's private mMediaPlayer field so its Robolectric shadow can report the
        // data source and play state.
        return ReflectionHelpers.getField(service, "mMediaPlayer");
    }

    private JsonObject track(int id) {
        for (int i = 0; i < backend.data().getAsJsonArray("tracks").size(); i++) {
            JsonObject track = backend.data().getAsJsonArray("tracks").get(i).getAsJsonObject();
            if (track.get("id").getAsInt() == id) {
                return track;
            }
        }
        // An id missing from the backend's tracks fails the test, naming that id.
        throw new AssertionError(id);
    }

    private int playCount(int id) {
        // Read under the backend data's lock, since the play count is expected to change while the
        // app runs.
        synchronized (backend.data()) {
            return track(id).get("playback_count").getAsInt();
        }
    }

    private DataSource stream(int id) {
        // The expected source is the track's stream_url with "?client_id=" and the configs'
        // sc_access_token appended.
        return DataSource.toDataSource(track(id).get("stream_url").getAsString() + "?client_id="
                + backend.data().getAsJsonObject("configs").get("sc_access_token").getAsString());
    }

    private void assertPlaying(int id, int index) {
        assertEquals(stream(id), shadowOf(player()).getDataSource());
        assertEquals(index, prefs.getCurrentSongIndex());
        assertEquals(track(id).get("title").getAsString(), text(R.id.tv_title));
    }

    @Test
    public void tappingATrackPlaysItInTheExpandedPlayer() {
        // Baseline for the one-step rise in the backend play count that playing track 101 must
        // cause.
        int count = playCount(101);
        // Row 0 is the ad banner, so row 2 is the second ranked track, id 101, which lands at
        // index 1 of an 8-track playlist built from the whole ranking.
        tap(RANKING, 2);
        assertEquals(8, prefs.getCurrentPlaylist().size());
        assertPlaying(101, 1);
        assertTrue(player().isPlaying());
        Host.idleUntil(() -> playCount(101) == count + 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.extra_player).getVisibility());
        assertEquals(PlayerState.PLAYER_PLAYING, ((PlayerButton) view(R.id.btn_play)).getState());
        // Advancing 5 s of main-looper time moves the shown position to 00:05, and 60 s more moves
        // it to 01:05, against a 03:00 duration.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("00:05", text(R.id.tv_position_time));
        assertEquals("03:00", text(R.id.tv_duration_time));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("01:05", text(R.id.tv_position_time));
        // The service's foreground notification carries the track title and previous, pause and
        // next actions in that order.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Blue Horizon", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Previous", notification.actions[0].title);
        assertEquals("Pause", notification.actions[1].title);
        assertEquals("Next", notification.actions[2].title);

        // Tapping in another tab replaces the playlist with that tab's tracks; with the banner at
        // row 0, row 1 is track 106 at index 0.
        tap(NEW_SONGS, 1);
        assertPlaying(106, 0);
        assertEquals(106, prefs.getCurrentPlaylist().get(0).getId());
    }

    @Test
    public void controlsAndTheirStateAfterARestart() {
        // Row 1 is the first ranked track, index 0 of 8.
        tap(RANKING, 1);
        PlayerButton play = view(R.id.btn_play);
        click(play);
        assertFalse(player().isPlaying());
        assertEquals(PlayerState.PLAYER_STOPPED, play.getState());
        click(play);
        assertTrue(player().isPlaying());
        assertEquals(PlayerState.PLAYER_PLAYING, play.getState());

        // Previous from index 0 wraps to the last track, index 7 (id 107), and next from index 7
        // wraps back to index 0 (id 102).
        click(view(R.id.btn_prev));
        assertPlaying(107, 7);
        click(view(R.id.btn_next));
        assertPlaying(102, 0);

        SeekBar seekBar = view(R.id.seek_bar);
        // Progress 60 shows as 01:00, so the bar counts seconds here; the seek applies only when
        // the drag-stop callback runs.
        seekBar.setProgress(60);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:00", text(R.id.tv_position_time));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("01:01", text(R.id.tv_position_time));

        click(view(R.id.btn_shuffle));
        click(view(R.id.btn_next));
        // With shuffle on, next must pick an index other than 0, and the shown title must match
        // the saved playlist at that index.
        assertNotEquals(0, prefs.getCurrentSongIndex());
        assertEquals(prefs.getCurrentPlaylist().get(prefs.getCurrentSongIndex()).getTitle(), text(R.id.tv_title));

        // Two repeat taps are expected to reach repeat-one before playback is paused.
        click(view(R.id.btn_repeat));
        click(view(R.id.btn_repeat));
        click(play);
        // A second MainActivity built from scratch shows the same shuffle, repeat and stopped
        // states, so they outlive the first activity's views.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        View player = again.findViewById(R.id.extra_player);
        assertEquals(ShuffleState.SHUFFLE_ON, ((ShuffleButton) player.findViewById(R.id.btn_shuffle)).getState());
        assertEquals(RepeatState.REPEAT_ONE, ((RepeatButton) player.findViewById(R.id.btn_repeat)).getState());
        assertEquals(PlayerState.PLAYER_STOPPED, ((PlayerButton) player.findViewById(R.id.btn_play)).getState());
    }

    private AlarmTimerDialog openAlarm() {
        click(view(R.id.btn_alarm));
        // The latest dialog Robolectric recorded is the one the alarm button opened.
        return (AlarmTimerDialog) ShadowDialog.getLatestDialog();
    }

    private int alarmIcon() {
        return shadowOf(((ImageButton) view(R.id.btn_alarm)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sleepTimerPausesAfterTheChosenMinutes() {
        tap(RANKING, 1);
        // Progress 1 sets the timer that the reopened dialog shows as 2 minutes.
        Dialog dialog = openAlarm();
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(1);
        click(dialog.findViewById(R.id.btn_ok));
        assertEquals(R.drawable.ic_alarm_on_24px, alarmIcon());

        dialog = openAlarm();
        // Progress 1 reads as 2 minutes, so the timer length is progress plus one minute.
        assertEquals(main.getString(R.string.dialog_alarm_minute, 2), ((TextView) dialog.findViewById(R.id.tv_minute)).getText());
        // Cancel on a running timer turns it off: the icon returns to alarm-add, and playback is
        // still on after 150 s, past the two minutes.
        click(dialog.findViewById(R.id.btn_cancel));
        assertEquals(R.drawable.ic_alarm_add_24px, alarmIcon());
        ShadowLooper.idleMainLooper(150, TimeUnit.SECONDS);
        assertTrue(player().isPlaying());

        dialog = openAlarm();
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(0);
        // Progress 0 gives one minute: still playing at 59 s, stopped by 61 s, with the play
        // button and the alarm icon reset.
        click(dialog.findViewById(R.id.btn_ok));
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(player().isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(player().isPlaying());
        assertEquals(PlayerState.PLAYER_STOPPED, ((PlayerButton) view(R.id.btn_play)).getState());
        assertEquals(R.drawable.ic_alarm_add_24px, alarmIcon());
    }

    @Test
    public void shareSendsTheTitleAndLogsItsSuccess() {
        tap(RANKING, 1);
        click(view(R.id.btn_share));
        // The share is started for a result, under the player's request code, so its outcome can
        // be counted.
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExtraPlayerView.REQUEST_CODE, share.requestCode);
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Crimson Skies\n"));

        // The first successful result logs the share success and then the share interstitial
        // event, in that order.
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertEquals(ActionEventFabric.SHARE_TRACK_SUCCESS, lastEvent(1));
        assertEquals(ActionEventFabric.INTERSTITIAL_ON_SHARE, lastEvent(0));
        // A second result logs only the success, with no interstitial event after it, and the
        // share counter ends at 1.
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertEquals(ActionEventFabric.SHARE_TRACK_SUCCESS, lastEvent(0));
        assertEquals(1, prefs.getShareCounter());
    }

    /**
     * back 0 is the newest event, 1 the one before it.
     */
    private static String lastEvent(int back) {
        List<CustomEvent> events = Answers.getInstance().getLoggedEvents();
        return events.get(events.size() - 1 - back).getName();
    }

    @Test
    public void aStreamThatFailsShowsCannotPlayAndMovesOn() {
        DataSource broken = stream(102);
        // Every source gets the same duration; only the first ranked track's stream raises an
        // unknown error 500 ms in.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Host.TRACK_DURATION, 0);
            if (source.equals(broken)) {
                info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return info;
        });
        tap(RANKING, 1);
        // One second covers the 500 ms error; the app must then show the cannot-play toast and
        // move on to index 1, track 101, which plays.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.error_cannot_play), ShadowToast.getTextOfLatestToast());
        assertPlaying(101, 1);
        assertTrue(player().isPlaying());
    }
}
