/*
 * Drives the main screen through opening a playlist from two tabs and closing it again. The genre
 * tab (position 2) comes first: a playlist is opened and a track tapped, then the toolbar title,
 * the saved playlist state and the player are checked before the list's own back button closes it.
 * The featured tab (position 1) then opens a playlist and closes it with the activity's back
 * press, so both ways out are shown to hide the list and bring back the app name as title. The
 * saved choose-playlist counter carries over between the two halves.
 */
package com.zalvizo.animemusic.views.featured;

import static com.zalvizo.animemusic.views.Screen.click;
import static com.zalvizo.animemusic.views.Screen.waitRow;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.views.Screen;
import com.zalvizo.animemusic.views.main.MainActivity;

import host.Host;

import org.junit.Test;

public class FeaturedFragmentTest extends AppTestCase {

    @Test
    public void playlistOpensItsTracksThatPlayAndBackReturnsToTheGrid() {
        MainActivity main = Host.launch();
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(main);
        // Starting from 0 lets the two openings below be checked as exactly 1 and then 2, one per
        // playlist chosen.
        prefs.saveChoosePlaylistCounter(0);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        View genres = Screen.tab(main, 2);
        // The opened playlist's tracks appear in the tab's own container_fragment, which is the
        // view later searched and checked as hidden.
        View songs = genres.findViewById(R.id.container_fragment);

        waitRow(genres, R.id.tv_title, "Piano Covers").performClick();
        waitRow(songs, R.id.tv_name, "Quiet Rain (Piano)").performClick();
        Host.idleUntil(() -> true);
        assertEquals("Piano Covers", toolbar.getTitle());
        assertEquals(1, prefs.getChoosePlaylistCounter());
        // With "Sakura Waltz (Piano)" at 0, a size of 2 and index 1, the tapped "Quiet Rain
        // (Piano)" is the second of the playlist's two tracks.
        assertEquals("Sakura Waltz (Piano)", prefs.getCurrentPlaylist().get(0).getTitle());
        assertEquals(2, prefs.getCurrentPlaylist().size());
        assertEquals(1, prefs.getCurrentSongIndex());
        assertEquals(View.VISIBLE, main.findViewById(R.id.extra_player).getVisibility());

        // The in-list back button must hide the container and set the toolbar title back to the
        // app name.
        click(songs, R.id.btn_back);
        assertEquals(View.GONE, songs.getVisibility());
        assertEquals(main.getString(R.string.app_name), toolbar.getTitle());

        View featured = Screen.tab(main, 1);
        waitRow(featured, R.id.tv_title, "Ending Themes").performClick();
        // Waiting on a known row makes sure the track list has loaded before the title and counter
        // are read.
        waitRow(featured.findViewById(R.id.container_fragment), R.id.tv_name, "Paper Moon");
        assertEquals("Ending Themes", toolbar.getTitle());
        assertEquals(2, prefs.getChoosePlaylistCounter());
        // The activity's back press must close the open list the same way the in-list button did.
        main.onBackPressed();
        Host.idleUntil(() -> true);
        assertEquals(View.GONE, featured.findViewById(R.id.container_fragment).getVisibility());
        assertEquals(main.getString(R.string.app_name), toolbar.getTitle());
    }
}
