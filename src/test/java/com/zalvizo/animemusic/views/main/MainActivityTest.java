/*
 * Checks that each tab of the main screen lists what the backend and the local database hold, that
 * config flags choose which tabs appear and what two of them are called, and that pull-to-refresh
 * reloads a list. The helpers find a tab's fragment through the pager adapter, lay out its
 * RecyclerView by hand so child rows exist, keep only rows carrying a given text view and wait
 * until the expected number is present. Backend data is changed under its lock before launch so
 * the activity loads the edited values.
 */
package com.zalvizo.animemusic.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;

import host.Host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestCase {

    private static List<String> tabTitles(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /**
     * Position is the pager position, which shifts when tabs are hidden.
     */
    private static Fragment tab(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The laid-out rows of a tab's list that show the text view {@code id}. */
    private static List<View> rows(Fragment tab, int id) {
        List<View> rows = new ArrayList<>();
        // Before the fragment has a view there are no rows; an empty list lets waitForTexts keep
        // polling instead of failing.
        if (tab.getView() == null) {
            return rows;
        }
        RecyclerView list = tab.getView().findViewById(R.id.rcv_list);
        // Measuring at a fixed 480 px width with up to 8000 px height and then laying out gives
        // the list room to bind its rows as child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // Filtering by id leaves out rows of other kinds, such as ad rows, that lack the view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> waitForTexts(Fragment tab, int id, int count) {
        // The condition needs exactly count rows; the texts are then read from a fresh layout.
        Host.idleUntil(() -> rows(tab, id).size() == count);
        List<String> texts = new ArrayList<>();
        for (View row : rows(tab, id)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    @Test
    public void eachTabShowsItsBackendData() {
        // A time one day (86,400,000 ms) in the past, in the yyyy-MM-dd HH:mm:ss pattern, written
        // into the eighth track's created_at.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        synchronized (backend.data()) {
            // The two configured names replace the titles of the tabs at positions 1 and 2.
            backend.data().getAsJsonObject("configs").addProperty("featured_playlist_name", "Top Picks");
            backend.data().getAsJsonObject("configs").addProperty("non_featured_playlist_name", "Moods");
            backend.data().getAsJsonArray("tracks").get(7).getAsJsonObject().addProperty("created_at", yesterday);
        }
        // One local playlist gives the last tab a row and hides its empty view.
        Playlist mine = new Playlist();
        mine.setName("Road Trip");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertPlaylist(mine);

        MainActivity main = Host.launch();
        assertEquals(Arrays.asList("Ranking", "Top Picks", "Moods", "Radio", "New Songs", "My Playlists"), tabTitles(main));

        List<String> ranked = waitForTexts(tab(main, 0), R.id.tv_name, 8);
        assertEquals(Arrays.asList("Crimson Skies", "Blue Horizon", "Paper Moon"), ranked.subList(0, 3));
        View first = rows(tab(main, 0), R.id.tv_name).get(0);
        // Rank 1 is shown zero-padded to two digits as "01"; its change of 2 comes with the up
        // icon.
        assertEquals("01", text(first, R.id.ranking_number));
        assertEquals("2", text(first, R.id.ranking_change));
        assertEquals(R.drawable.ic_ranking_up_24dp,
                shadowOf(((ImageView) first.findViewById(R.id.ranking_orientation)).getDrawable()).getCreatedFromResId());
        // Listen and favorite counts are shown abbreviated with a K suffix.
        assertEquals("51K", text(first, R.id.tv_num_listen));
        assertEquals("2K", text(first, R.id.tv_num_favorite));

        assertEquals(Arrays.asList("Opening Themes", "Ending Themes"), waitForTexts(tab(main, 1), R.id.tv_title, 2));
        assertEquals(Arrays.asList("Piano Covers", "Lo-fi Beats"), waitForTexts(tab(main, 2), R.id.tv_title, 2));
        assertEquals(Arrays.asList("Anime Radio Tokyo", "J-Pop Waves", "OST Lounge"), waitForTexts(tab(main, 3), R.id.tv_name, 3));

        // The New Songs tab lists 8 tracks with "Night Study" first, and only that first row shows
        // the new marker.
        assertEquals("Night Study", waitForTexts(tab(main, 4), R.id.tv_name, 8).get(0));
        List<View> newest = rows(tab(main, 4), R.id.tv_name);
        assertEquals(View.VISIBLE, newest.get(0).findViewById(R.id.imv_new).getVisibility());
        assertEquals(View.GONE, newest.get(1).findViewById(R.id.imv_new).getVisibility());

        assertEquals(Arrays.asList("Road Trip"), waitForTexts(tab(main, 5), R.id.tv_title, 1));
        assertEquals(View.GONE, tab(main, 5).getView().findViewById(R.id.view_empty).getVisibility());
    }

    @Test
    public void tabSetFollowsTheConfigFlags() {
        synchronized (backend.data()) {
            JsonObject configs = backend.data().getAsJsonObject("configs");
            configs.addProperty("is_featured_show", 0);
            configs.addProperty("is_non_featured_playlist_show", 0);
        }
        MainActivity main = Host.launch();
        // Hiding both playlist tabs leaves four, so My Playlists moves from position 5 to 3.
        assertEquals(Arrays.asList("Ranking", "Radio", "New Songs", "My Playlists"), tabTitles(main));
        Host.idleUntil(() -> tab(main, 3).getView() != null);
        // No playlist is inserted in this test, so the empty view shows.
        assertEquals(View.VISIBLE, tab(main, 3).getView().findViewById(R.id.view_empty).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsAnEmptyList() {
        JsonArray tracks;
        synchronized (backend.data()) {
            // The original tracks are kept aside so they can be put back before the refresh.
            tracks = backend.data().getAsJsonArray("tracks");
            backend.data().add("tracks", new JsonArray());
        }
        MainActivity main = Host.launch();
        Fragment ranking = tab(main, 0);
        // Waits for the first load of the empty list to finish before checking that no track rows
        // exist.
        Host.idleUntil(() -> ranking.getView() != null
                && !((SwipeRefreshLayout) ranking.getView().findViewById(R.id.swipe_refresh)).isRefreshing());
        assertEquals(0, rows(ranking, R.id.tv_name).size());

        synchronized (backend.data()) {
            backend.data().add("tracks", tracks);
        }
        SwipeRefreshLayout swipe = ranking.getView().findViewById(R.id.swipe_refresh);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, standing in for a pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals("Crimson Skies", waitForTexts(ranking, R.id.tv_name, 8).get(0));
        // The spinner must be off again once the reloaded rows have arrived.
        assertFalse(swipe.isRefreshing());
    }
}
