/*
 * Tests the dialog that picks a playlist to save a track into. The first case opens it from the
 * ranking row menu and from the player's add button. It checks the song row in the chosen
 * playlist, a rise of one in the backend's favoritings_count for that track, and the song listed
 * under the playlist on tab 5. The second case checks that the dialog's list starts with a native
 * ad row. It also checks that playlists created, renamed or removed from inside the dialog change
 * in the same open list.
 */
package com.zalvizo.animemusic.views.dialogs;

import static com.zalvizo.animemusic.views.Screen.click;
import static com.zalvizo.animemusic.views.Screen.count;
import static com.zalvizo.animemusic.views.Screen.dialog;
import static com.zalvizo.animemusic.views.Screen.menu;
import static com.zalvizo.animemusic.views.Screen.row;
import static com.zalvizo.animemusic.views.Screen.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.views.Screen;
import com.zalvizo.animemusic.views.main.MainActivity;

import host.Host;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SelectPlaylistDialogTest extends AppTestCase {

    private int favourites(int trackId) {
        // The scan holds the data object's monitor, so it does not interleave with other code that
        // synchronizes on that object.
        synchronized (backend.data()) {
            for (JsonElement t : backend.data().getAsJsonArray("tracks")) {
                if (t.getAsJsonObject().get("id").getAsInt() == trackId) {
                    return t.getAsJsonObject().get("favoritings_count").getAsInt();
                }
            }
        }
        // -1 when no track has the id.
        return -1;
    }

    private static int playlist(String name) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Playlist p = new Playlist();
        p.setName(name);
        db.insertPlaylist(p);
        List<Playlist> all = db.getAllPlaylists();
        // The last row is taken as the new playlist, which relies on playlists coming back in
        // insertion order.
        return all.get(all.size() - 1).getId();
    }

    private static void name(String name) {
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.edt_input)).setText(name);
        click(d.getWindow().getDecorView(), R.id.btn_ok);
    }

    private static View select() {
        return dialog().getWindow().getDecorView();
    }

    @Test
    public void trackFromRowMenuAndFromPlayerIsStoredAndCountedAsFavourite() {
        int mixA = playlist("Mix A");
        int mixB = playlist("Mix B");
        MainActivity main = Host.launch();
        View ranking = Screen.tab(main, 0);
        // The counts are read before any add, so the waits below look for exactly one more.
        int before = favourites(102);
        int playerBefore = favourites(101);

        menu(waitRow(ranking, R.id.tv_name, "Crimson Skies"), R.id.menu_add_to_playlist);
        Dialog dialog = dialog();
        waitRow(select(), R.id.tv_title, "Mix B").performClick();
        // Picking a playlist closes the dialog at once.
        assertFalse(dialog.isShowing());
        assertEquals("Crimson Skies", new DatabaseHelper(main).getSongsByPlaylistId(mixB).get(0).getTitle());
        // The count changes some time after the pick, so it is polled instead of asserted once.
        Host.idleUntil(() -> favourites(102) == before + 1);

        waitRow(ranking, R.id.tv_name, "Blue Horizon").performClick();
        View player = main.findViewById(R.id.extra_player);
        // Waiting for the player title ensures the add button acts on the track just started.
        Host.idleUntil(() -> "Blue Horizon".contentEquals(((TextView) player.findViewById(R.id.tv_title)).getText()));
        click(player, R.id.btn_add_library);
        waitRow(select(), R.id.tv_title, "Mix A").performClick();
        List<Song> inA = new DatabaseHelper(main).getSongsByPlaylistId(mixA);
        assertEquals(101, inA.get(0).getId());
        Host.idleUntil(() -> favourites(101) == playerBefore + 1);

        // Opening "Mix A" from tab 5 lists its songs in the tab's fragment container.
        View mine = Screen.tab(main, 5);
        waitRow(mine, R.id.tv_title, "Mix A").performClick();
        waitRow(mine.findViewById(R.id.container_fragment), R.id.tv_name, "Blue Horizon");
    }

    @Test
    public void dialogCreatesRenamesAndRemovesPlaylistsInPlace() {
        playlist("Mix A");
        int mixB = playlist("Mix B");
        MainActivity main = Host.launch();
        menu(waitRow(Screen.tab(main, 0), R.id.tv_name, "Crimson Skies"), R.id.menu_add_to_playlist);
        View select = select();
        RecyclerView rows = select.findViewById(R.id.rcv_list);
        // Laying the list out first makes its rows exist, so the first child can be checked for
        // the native ad title.
        count(rows);
        assertNotNull(rows.getChildAt(0).findViewById(R.id.native_ad_title));

        click(select, R.id.btn_add);
        assertEquals(main.getString(R.string.dialog_new_playlist),
                ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
        name("Mix C");
        waitRow(select, R.id.tv_title, "Mix C");

        menu(waitRow(select, R.id.tv_title, "Mix B"), R.id.menu_edit);
        assertEquals("Mix B", ((EditText) dialog().findViewById(R.id.edt_input)).getText().toString());
        name("Mix Z");
        waitRow(select, R.id.tv_title, "Mix Z");

        // Remove takes the three playlists (A, Z and C) down to two in the database, and the row
        // leaves the open list without a wait.
        menu(waitRow(select, R.id.tv_title, "Mix A"), R.id.menu_remove);
        click(dialog().getWindow().getDecorView(), R.id.btn_ok);
        assertNull(row(select.findViewById(R.id.rcv_list), R.id.tv_title, "Mix A"));
        assertEquals(2, new DatabaseHelper(main).getAllPlaylists().size());

        waitRow(select, R.id.tv_title, "Mix Z").performClick();
        // "Mix Z" kept mixB's id through the rename, so the song is stored under that id.
        assertEquals(102, new DatabaseHelper(main).getSongsByPlaylistId(mixB).get(0).getId());
    }
}
