/*
 * Checks when the rate dialog follows adding a track to a playlist and how far each button pushes
 * its next showing. launch() seeds the app-open count, the favourite count and a playlist "Mix"
 * before the main screen starts. favourite() adds "Crimson Skies" to "Mix" from its row menu and
 * returns the latest dialog, which is the select dialog itself when no rate dialog followed.
 */
package com.zalvizo.animemusic.views.dialogs;

import static com.zalvizo.animemusic.views.Screen.click;
import static com.zalvizo.animemusic.views.Screen.dialog;
import static com.zalvizo.animemusic.views.Screen.menu;
import static com.zalvizo.animemusic.views.Screen.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.views.Screen;
import com.zalvizo.animemusic.views.main.MainActivity;

import host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RateDialogTest extends AppTestCase {
    /**
     * One day is 86,400,000 ms. The long suffix keeps days * DAY from overflowing, since 100 days
     * is 8,640,000,000, beyond the int range.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private static MainActivity launch(int appOpens, int favourites) {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferenceHelper.getInstance(app).saveNumberOfAppOpen(appOpens);
        SharedPreferenceHelper.getInstance(app).saveKeyRateDialogFavoriteCount(favourites);
        Playlist mix = new Playlist();
        mix.setName("Mix");
        new DatabaseHelper(app).insertPlaylist(mix);
        return Host.launch();
    }

    /** Adds a ranking track to "Mix" and returns the dialog shown last. */
    private static Dialog favourite(MainActivity main) {
        menu(waitRow(Screen.tab(main, 0), R.id.tv_name, "Crimson Skies"), R.id.menu_add_to_playlist);
        waitRow(dialog().getWindow().getDecorView(), R.id.tv_title, "Mix").performClick();
        return dialog();
    }

    private static void assertShowAtIn(Context context, long days) {
        long showAt = SharedPreferenceHelper.getInstance(context).getKeyRateDialogShowAt();
        // The one-minute tolerance absorbs the time between the save and this check.
        assertEquals(System.currentTimeMillis() + days * DAY, showAt, 60000);
    }

    @Test
    public void fourthFavouriteShowsItAndLaterPutsItOffThreeDays() {
        // From a count of 2, the first add shows no rate dialog; the second, the fourth favourite,
        // does.
        MainActivity main = launch(1, 2);
        assertFalse(favourite(main) instanceof RateDialog);

        Dialog rate = favourite(main);
        assertTrue(rate instanceof RateDialog);
        assertEquals(View.GONE, rate.findViewById(R.id.btn_never).getVisibility());
        click(rate.getWindow().getDecorView(), R.id.btn_later);
        assertFalse(rate.isShowing());
        assertShowAtIn(main, 3);

        // Later put the date three days out, so another add shows no rate dialog.
        assertFalse(favourite(main) instanceof RateDialog);
    }

    @Test
    public void firstAppOpenShowsNothingAndRateUsOrNeverPutItOffAHundredDays() {
        MainActivity main = launch(0, 3);
        // With zero app opens, even the fourth favourite shows nothing.
        assertFalse(favourite(main) instanceof RateDialog);

        // Showing the dialog directly keeps the button checks apart from the showing conditions.
        new RateDialog(main).show();
        click(dialog().getWindow().getDecorView(), R.id.btn_rate_us);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.zalvizo.animemusic", store.getDataString());
        assertShowAtIn(main, 100);

        new RateDialog(main).show();
        View never = dialog().findViewById(R.id.btn_never);
        assertEquals(View.VISIBLE, never.getVisibility());
        never.performClick();
        assertShowAtIn(main, 100);
    }
}
