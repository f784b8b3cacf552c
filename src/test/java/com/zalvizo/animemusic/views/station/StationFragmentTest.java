/*
 * Robolectric test of the stations tab. It launches the app through Host, checks the first three
 * station rows against the backend's stations data, then plays one as radio and drives the extra
 * player's next, previous and play buttons. A media info provider records in played each
 * DataSource set on a shadow MediaPlayer. assertPlaying compares the last entry with a station's
 * stream_url, so each check depends on what was added to that list since it was last cleared.
 */
package com.zalvizo.animemusic.views.station;

import static com.zalvizo.animemusic.views.Screen.click;
import static com.zalvizo.animemusic.views.Screen.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.views.Screen;
import com.zalvizo.animemusic.views.custom.PlayerButton;
import com.zalvizo.animemusic.views.main.MainActivity;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class StationFragmentTest extends AppTestCase {
    /**
     * Filled in the order sources are set; cleared before steps that must show whether a new
     * source is opened.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Test
    public void stationsListAndPlayAsRadio() {
        // Registered before launch so that the first stream is recorded too; every source reports
        // the fixed TRACK_DURATION.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(Host.TRACK_DURATION, 0);
        });
        MainActivity main = Host.launch();
        View tab = Screen.tab(main, 3);
        for (int i = 0; i < 3; i++) {
            JsonObject station = backend.data().getAsJsonArray("stations").get(i).getAsJsonObject();
            View row = waitRow(tab, R.id.tv_name, station.get("title").getAsString());
            assertEquals(station.get("location").getAsString(), text(row, R.id.tv_location));
            assertEquals(station.get("favorite").getAsString(), text(row, R.id.tv_num_favorite));
        }

        View player = main.findViewById(R.id.extra_player);
        PlayerButton play = player.findViewById(R.id.btn_play);
        waitRow(tab, R.id.tv_name, "Anime Radio Tokyo").performClick();
        Host.idleUntil(() -> play.getState() == PlayerState.PLAYER_PLAYING);
        assertEquals(PlayerType.PLAY_RADIO, SharedPreferenceHelper.getInstance(main).getPlayerType());
        assertPlaying(0, "Anime Radio Tokyo");
        assertEquals(View.VISIBLE, player.getVisibility());
        // In radio mode these controls are expected to be hidden and the seek bar disabled.
        for (int id : new int[]{R.id.btn_shuffle, R.id.btn_repeat, R.id.btn_add_library}) {
            assertEquals(View.INVISIBLE, player.findViewById(id).getVisibility());
        }
        assertFalse(player.findViewById(R.id.seek_bar).isEnabled());

        click(player, R.id.btn_next);
        assertPlaying(1, "J-Pop Waves");
        // From station 1, two prev presses are expected to land on station 2 rather than stop at
        // 0, and the title the player shows must be that station's.
        click(player, R.id.btn_prev);
        click(player, R.id.btn_prev);
        assertPlaying(2, text(player, R.id.tv_title));

        click(player, R.id.btn_play);
        assertEquals(PlayerState.PLAYER_STOPPED, play.getState());
        // After clearing, assertPlaying passes only if pressing play opens the stream again.
        played.clear();
        click(player, R.id.btn_play);
        Host.idleUntil(() -> play.getState() == PlayerState.PLAYER_PLAYING);
        assertPlaying(2, text(player, R.id.tv_title));

        click(player, R.id.btn_play);
        // With no active network, play must only toast and stay stopped; the cleared list proves
        // that no source was set.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        played.clear();
        click(player, R.id.btn_play);
        assertEquals("Please check your Internet connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayerState.PLAYER_STOPPED, play.getState());
        assertEquals(0, played.size());
    }

    /**
     * Checks the station's title and that the last source given to the MediaPlayer is its
     * stream_url; with nothing played since the last clear, played.get(-1) throws.
     */
    private void assertPlaying(int index, String title) {
        JsonObject station = backend.data().getAsJsonArray("stations").get(index).getAsJsonObject();
        assertEquals(station.get("title").getAsString(), title);
        assertEquals(DataSource.toDataSource(station.get("stream_url").getAsString()), played.get(played.size() - 1));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
