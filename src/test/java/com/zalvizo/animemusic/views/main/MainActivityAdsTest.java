/*
 * Checks how the main screen places banner, native and interstitial ads under the backend's ad
 * flags, and the rules that decide when an interstitial appears. Each rule ties one user act to a
 * saved counter and a rate from the configs. runRules performs every act in turn through rule,
 * which presets all six counters, runs the act, then compares the logged interstitial events, the
 * "InterstitialAd" log entries and the counters afterwards. The adsOn and atRate fields carry
 * state between these helpers, and prefs is only set once runRules starts, so counter and
 * setCounter must not run before it.
 */
package com.zalvizo.animemusic.views.main;

import static com.zalvizo.animemusic.views.Screen.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.ads.AdManager;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.views.Screen;

import host.Host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The backend's configs have is_ads 1 and is_top_list_banner 1 unless a test changes them. */
public class MainActivityAdsTest extends AppTestCase {
    /**
     * Assigned in runRules; counter and setCounter read and write through it.
     */
    private SharedPreferenceHelper prefs;
    /**
     * adsOn must agree with the configs' is_ads; atRate is true during the pass where the act
     * reaches the rate, and the resume rule reads it to pick the saved close time.
     */
    private boolean adsOn = true, atRate;

    private static RecyclerView list(MainActivity main, int tab) {
        return Screen.tab(main, tab).findViewById(R.id.rcv_list);
    }

    @Test
    public void adsOnEmptyBannersAndInterstitialRules() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        RecyclerView ranking = list(main, 0), featured = list(main, 1), radio = list(main, 3), mine = list(main, 5);
        // With ads on each list gains one row at the top: 9 ranking rows, 4 radio rows and 2 rows
        // for the one playlist launch inserts, against 3 radio rows in adsOffShowNothing.
        Host.idleUntil(() -> count(ranking) == 9 && count(radio) == 4 && count(mine) == 2 && count(featured) > 0);
        // Advancing the main looper three seconds runs work posted with a delay before the ad
        // views are read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // the first interstitial had no fill: the next one asked to show is loaded again
        InterstitialAd interstitial = AdManager.getInstance(main).getInterstitial().getAd();
        assertFalse(interstitial.isLoading());
        AdManager.getInstance(main).showInterstitial();
        assertTrue(interstitial.isLoading());
        // Row 0 of each list is a native ad with an empty title and an empty AdChoices container,
        // while row 1 is ordinary content with no ad title.
        for (RecyclerView rows : new RecyclerView[]{ranking, radio, mine}) {
            // The value is discarded; the call only comes before the rows are read with
            // getChildAt.
            count(rows);
            assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.native_ad_title)).getText().toString());
            assertEquals(0, ((ViewGroup) rows.getChildAt(0).findViewById(R.id.ad_choices_container)).getChildCount());
            assertNull(rows.getChildAt(1).findViewById(R.id.native_ad_title));
        }
        // With is_top_list_banner on, no featured grid cell holds an inline ad view.
        for (int i = 0; i < count(featured); i++) {
            assertNull(featured.getChildAt(i).findViewById(R.id.ad_view));
        }
        // The top banner and the bottom container each hold exactly one AdView, still without
        // child views.
        for (int id : new int[]{R.id.top_banner_container, R.id.ads_container}) {
            ViewGroup container = main.findViewById(id);
            assertEquals(1, container.getChildCount());
            assertEquals(0, ((AdView) container.getChildAt(0)).getChildCount());
        }
        runRules(controller);
    }

    @Test
    public void adsOffShowNothing() {
        // Backend data is edited under its lock, as everywhere in these tests.
        synchronized (backend.data()) {
            backend.data().getAsJsonObject("configs").addProperty("is_ads", 0);
        }
        // Must agree with is_ads 0, so runRules and rule expect no interstitials and skip the
        // counter checks.
        adsOn = false;
        // The rules run first; the radio count of 3 then confirms that the list has no ad row.
        MainActivity main = runRules(launch());
        Host.idleUntil(() -> count(list(main, 3)) == 3);
        for (int tab : new int[]{0, 3, 5}) {
            assertNull(list(main, tab).getChildAt(0).findViewById(R.id.native_ad_title));
        }
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.top_banner_container)).getChildCount());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ads_container)).getChildCount());
    }

    @Test
    public void topListBannerOffPutsOneNativeAdNearTheFeaturedGridTop() {
        synchronized (backend.data()) {
            backend.data().getAsJsonObject("configs").addProperty("is_top_list_banner", 0);
        }
        MainActivity main = Host.launch();
        RecyclerView featured = list(main, 1);
        // Three cells: the featured tab's two playlists, as MainActivityTest expects, plus one ad
        // cell.
        Host.idleUntil(() -> count(featured) == 3);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < count(featured); i++) {
            View ad = featured.getChildAt(i).findViewById(R.id.ad_view);
            // An ad cell is recognised by an ad_view that is GONE; other cells either lack the
            // view or show it.
            if (ad != null && ad.getVisibility() == View.GONE) ads.add(i);
        }
        assertEquals(1, ads.size());
        // The single ad must sit at position 0 or 1.
        assertEquals(true, ads.get(0) < 2);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.top_banner_container)).getChildCount());
    }

    /**
     * Inserts one local playlist so the My Playlists list and the add-to-playlist dialog have a
     * row to show and tap, and returns the controller so the resume rule can cycle the activity's
     * lifecycle.
     */
    private ActivityController<MainActivity> launch() {
        Playlist playlist = new Playlist();
        playlist.setName("Mine");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertPlaylist(playlist);
        return Host.launchController();
    }

    /** What sets off each rule: tap a track, pause, choose a playlist, set the timer, add to a playlist, share, come back. */
    private MainActivity runRules(ActivityController<MainActivity> controller) {
        MainActivity main = controller.get();
        // prefs is first assigned here, before any rule reads or writes counters.
        prefs = SharedPreferenceHelper.getInstance(main);
        Configs configs = prefs.getConfigs();
        RecyclerView ranking = list(main, 0), featured = list(main, 1);
        Host.idleUntil(() -> count(ranking) > 1 && count(featured) > 0);
        View player = main.findViewById(R.id.extra_player);
        // With ads on, row 0 is the native ad, so the first track is row 1.
        View song = ranking.getChildAt(adsOn ? 1 : 0);

        // The first argument picks a counter by the index order shared by counter and setCounter:
        // 0 play, 1 choose playlist, 2 pause, 3 timer, 4 add favorite, 5 share.
        rule(0, configs.getAdsRate(), "On Play", () -> song.findViewById(R.id.view_root).performClick());
        rule(2, configs.getPauseAdsRate(), "On Pause", () -> {
            // Pause is tapped only once playback has started, and play is tapped again afterwards
            // so the player is started for the rules that follow.
            Host.idleUntil(() -> prefs.getPlayerState() == PlayerState.PLAYER_PLAYING);
            Screen.click(player, R.id.btn_play);
            Host.idleUntil(() -> prefs.getPlayerState() == PlayerState.PLAYER_STOPPED);
            player.findViewById(R.id.btn_play).performClick();
        });
        rule(1, configs.getChoosePlaylistAdsRate(), "On Choose Playlist",
                () -> featured.getChildAt(0).findViewById(R.id.card_view).performClick());
        rule(3, configs.getTimerAdsRate(), "On set timers", () -> {
            Screen.click(player, R.id.btn_alarm);
            Screen.dialog().findViewById(R.id.btn_ok).performClick();
        });
        rule(4, configs.getAdFavoriteAdsRate(), "On Add Favorite", () -> {
            Screen.click(player, R.id.btn_add_library);
            RecyclerView playlists = Screen.dialog().findViewById(R.id.rcv_list);
            count(playlists);
            // The dialog's list also starts with an ad row when ads are on.
            playlists.getChildAt(adsOn ? 1 : 0).findViewById(R.id.view_root).performClick();
        });
        rule(5, configs.getShareAdsRate(), "On Share", () -> {
            Screen.click(player, R.id.btn_share);
            // Returns RESULT_OK for the share activity just started, which completes the share.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        });
        // Taken before the resume rule so the final check can tell whether the last close time was
        // saved again.
        long now = new Date().getTime();
        // Counter -1 matches none of the six, so every counter is set to 8 and the rate is unused.
        // The saved close time is intersResumeTime seconds plus 1 s ago when atRate, else 2 s
        // short of that; a 30 s resume time gives 31 s or 28 s ago. The lifecycle cycle then
        // brings the activity back to resumed.
        rule(-1, 0, "On Resume", () -> {
            prefs.saveLastTimeCloseAds(new Date().getTime() - configs.getIntersResumeTime() * 1000L + (atRate ? -1000 : 2000));
            controller.pause().stop().restart().start().resume();
        });
        // Both saved close times lie before now, so the value is at or after now only if it was
        // saved again during the resume, which must happen exactly when ads are on.
        assertEquals(adsOn, prefs.getLastTimeCloseAds() >= now);
        return main;
    }

    /** Ads on: an act below the rate shows nothing; the next reaches it: shown, logged, reset, the others halved. */
    private void rule(int counter, int rate, String event, Runnable act) {
        // With ads on the loop makes two passes, first below the rate and then at it; with ads off
        // atRate starts true, so a single pass runs and returns.
        for (atRate = !adsOn; ; atRate = true) {
            for (int i = 0; i < 6; i++) {
                // The rule's counter is set one or two below rate so the act's own step lands on
                // the rate or one short, and the other five are set to 8. For rate 5: preset 3
                // then 4, and the act brings them to 4 and then 5.
                setCounter(i, i == counter ? rate - (atRate ? 1 : 2) : 8);
            }
            // Baselines taken before the act, so only what the act adds is compared.
            int shown = ShadowLog.getLogsForTag("InterstitialAd").size();
            int logged = Answers.getInstance().getLoggedEvents().size();
            act.run();
            Host.idleUntil(() -> true);
            List<String> inters = new ArrayList<>();
            List<CustomEvent> events = Answers.getInstance().getLoggedEvents();
            for (CustomEvent e : events.subList(logged, events.size())) {
                // Interstitial events share the 13-character prefix "[V2][INTERS] "; cutting it
                // leaves the event name passed to rule.
                if (e.getName().startsWith("[V2][INTERS] ")) inters.add(e.getName().substring(13));
            }
            boolean show = adsOn && atRate;
            // Exactly the expected event when an interstitial is shown, none otherwise.
            assertEquals(show ? Collections.singletonList(event) : Collections.emptyList(), inters);
            assertEquals(shown + (show ? 1 : 0), ShadowLog.getLogsForTag("InterstitialAd").size());
            for (int i = 0; adsOn && i < 6; i++) {
                // With ads on, the rule's counter reads rate - 1 after a pass below rate and 0
                // after a show, while the other counters stay 8 or drop to 4. With ads off no
                // counter is checked.
                assertEquals(event, i == counter ? (atRate ? 0 : rate - 1) : (atRate ? 4 : 8), counter(i));
            }
            if (atRate) return;
        }
    }

    /**
     * Index order must match setCounter's switch.
     */
    private int counter(int i) {
        int[] all = {prefs.getPlayCounter(), prefs.getChoosePlaylistCounter(), prefs.getPauseCounter(),
                prefs.getTimerCounter(), prefs.getAddFavoriteCounter(), prefs.getShareCounter()};
        return all[i];
    }

    private void setCounter(int i, int value) {
        switch (i) {
            case 0: prefs.savePlayCounter(value); break;
            case 1: prefs.saveChoosePlaylistCounter(value); break;
            case 2: prefs.savePauseCounter(value); break;
            case 3: prefs.saveTimerCounter(value); break;
            case 4: prefs.saveAddFavoriteCounter(value); break;
            // Index 5, and any other value, lands here.
            default: prefs.saveShareCounter(value);
        }
    }
}
