/*
 * Tests the playlists page on tab 5 of the main screen. The first case creates a playlist through
 * the name dialog and writes songs for it straight into the database. It then opens the playlist,
 * plays one song, removes one from its row menu and checks the songs come back after the activity
 * is recreated. The second case checks that a blank name is refused, that rename shows the old
 * name, and that removal waits for confirmation before the empty view returns.
 */
package com.zalvizo.animemusic.views.favorite;

import static com.zalvizo.animemusic.views.Screen.click;
import static com.zalvizo.animemusic.views.Screen.count;
import static com.zalvizo.animemusic.views.Screen.dialog;
import static com.zalvizo.animemusic.views.Screen.menu;
import static com.zalvizo.animemusic.views.Screen.row;
import static com.zalvizo.animemusic.views.Screen.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.views.Screen;
import com.zalvizo.animemusic.views.main.MainActivity;

import host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FavoriteFragmentTest extends AppTestCase {

    /**
     * The dialog is returned so a caller can check whether it stayed open after OK.
     */
    private static Dialog nameDialog(String name) {
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.edt_input)).setText(name);
        click(d.getWindow().getDecorView(), R.id.btn_ok);
        return d;
    }

    @Test
    public void playlistIsCreatedThenItsSavedSongsPlayAndOneIsRemoved() {
        // The controller is kept so the activity can be recreated later in the test.
        ActivityController<MainActivity> controller = Host.launchController();
        MainActivity main = controller.get();
        View tab = Screen.tab(main, 5);
        click(tab, R.id.btn_add);
        nameDialog("Road trip");
        View playlistRow = waitRow(tab, R.id.tv_title, "Road trip");
        assertEquals(View.GONE, tab.findViewById(R.id.view_empty).getVisibility());

        DatabaseHelper db = new DatabaseHelper(main);
        // The only playlist is the one just created, so index 0 gives its id.
        int id = db.getAllPlaylists().get(0).getId();
        // Two songs, ids 901 and 902 titled "Saved 1" and "Saved 2", are written before the
        // playlist is opened, so opening it reads them from the database.
        for (int i = 1; i <= 2; i++) {
            Song song = new Song();
            song.setId(900 + i);
            song.setTitle("Saved " + i);
            song.setStreamUrl("http://localhost/s" + i);
            song.setPlaylistId(id);
            db.insertSong(song);
        }
        playlistRow.performClick();
        View container = tab.findViewById(R.id.container_fragment);
        View saved = waitRow(container, R.id.tv_name, "Saved 2");
        assertEquals("Road trip", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());

        // Tapping "Saved 2", the second row, makes both songs the current playlist with index 1
        // and shows the player.
        saved.performClick();
        Host.idleUntil(() -> true);
        assertEquals(2, SharedPreferenceHelper.getInstance(main).getCurrentPlaylist().size());
        assertEquals(1, SharedPreferenceHelper.getInstance(main).getCurrentSongIndex());
        assertEquals(View.VISIBLE, main.findViewById(R.id.extra_player).getVisibility());

        // Removing from the row menu drops the row and the database entry at once, taking 2 songs
        // to 1.
        menu(saved, R.id.menu_remove);
        RecyclerView songs = container.findViewById(R.id.rcv_list);
        assertNull(row(songs, R.id.tv_name, "Saved 2"));
        assertEquals(1, count(songs));
        assertEquals(1, db.getSongsByPlaylistId(id).size());

        // recreated, as on rotation, the open playlist shows its songs again
        controller.recreate();
        // recreate() replaces the activity, so the tab is looked up again through
        // controller.get(); main still points at the old instance.
        waitRow(Screen.tab(controller.get(), 5).findViewById(R.id.container_fragment), R.id.tv_name, "Saved 1");
    }

    @Test
    public void emptyNameIsRefusedRenameShowsTheOldNameAndRemoveAsksFirst() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Playlist seeded = new Playlist();
        seeded.setName("Road trip");
        db.insertPlaylist(seeded);
        MainActivity main = Host.launch();
        View tab = Screen.tab(main, 5);

        click(tab, R.id.btn_add);
        // Two spaces count as blank: the dialog stays open with the error text and the playlist
        // count stays 1.
        Dialog add = nameDialog("  ");
        assertTrue(add.isShowing());
        assertEquals(main.getString(R.string.edittext_error), ((EditText) add.findViewById(R.id.edt_input)).getError());
        assertEquals(1, db.getAllPlaylists().size());
        add.cancel();

        menu(waitRow(tab, R.id.tv_title, "Road trip"), R.id.menu_edit);
        assertEquals("Road trip", ((EditText) dialog().findViewById(R.id.edt_input)).getText().toString());
        nameDialog("Night drive");
        assertNotNull(waitRow(tab, R.id.tv_title, "Night drive"));
        assertEquals("Night drive", db.getAllPlaylists().get(0).getName());

        menu(waitRow(tab, R.id.tv_title, "Night drive"), R.id.menu_remove);
        // Choosing remove only opens a confirmation; the playlist stays until OK is pressed.
        assertEquals(1, db.getAllPlaylists().size());
        click(dialog().getWindow().getDecorView(), R.id.btn_ok);
        assertTrue(db.getAllPlaylists().isEmpty());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.view_empty).getVisibility());
    }
}
