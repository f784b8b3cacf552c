/*
 * Drives the main screen through its UI, then checks each custom event Answers recorded by name
 * and exact attribute map. A playlist named "Mine" is inserted before launch so the add-to-library
 * dialog has a row to pick. The flow opens "Opening Themes" on tab 1 and plays "Crimson Skies"
 * from tab 0. It then adds that track to "Mine" three times, answering the rate dialog with a
 * different button each time, and finally shares it and returns RESULT_OK.
 */
package com.zalvizo.animemusic.utils.fabric;

import static com.zalvizo.animemusic.views.Screen.click;
import static com.zalvizo.animemusic.views.Screen.dialog;
import static com.zalvizo.animemusic.views.Screen.waitRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.Helper;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.views.Screen;
import com.zalvizo.animemusic.views.main.MainActivity;

import host.Host;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EventLogTest extends AppTestCase {

    @Test
    public void appEventsReachAnswersWithTheirAttributes() {
        Playlist mine = new Playlist();
        mine.setName("Mine");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertPlaylist(mine);
        MainActivity main = Host.launch();
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(main);
        // The country attribute is compared with what Helper.getUserCountry returns here, not with
        // a fixed value.
        String country = Helper.getUserCountry(main);

        waitRow(Screen.tab(main, 1), R.id.tv_title, "Opening Themes").findViewById(R.id.card_view).performClick();
        assertEvent("[V2] Choose playlist", "Playlist ID", 1, "Playlist name", "Opening Themes", "Country", country);
        assertEvent("[V2][INTERS] On Choose Playlist", "Country", country);

        View player = main.findViewById(R.id.extra_player);
        click(waitRow(Screen.tab(main, 0), R.id.tv_name, "Crimson Skies"), R.id.view_root);
        prefs.saveNumberOfAppOpen(2);
        for (int button : new int[]{R.id.btn_later, R.id.btn_rate_us, R.id.btn_never}) {
            // The favourite count is reset to 3 and show-at to 0 before each add, so every add
            // brings the rate dialog again. Each answer moves show-at days ahead, so without the
            // reset the next add would show none.
            prefs.saveKeyRateDialogFavoriteCount(3);
            prefs.saveKeyRateDialogShowAt(0);
            click(player, R.id.btn_add_library);
            click(waitRow(dialog().getWindow().getDecorView(), R.id.tv_title, "Mine"), R.id.view_root);
            // After "Mine" is picked, the latest dialog is the rate dialog, so the button is one
            // of its three.
            click(dialog().getWindow().getDecorView(), button);
        }
        assertEvent("[V2] Favorite track", "Track ID", 102, "Track name", "Crimson Skies", "Country", country);
        assertEvent("[V2][INTERS] On Add Favorite", "Country", country);
        assertEvent("[V2][RATE_DIALOG] later", "Country", country);
        assertEvent("[V2][RATE_DIALOG] ok", "Country", country);
        assertEvent("[V2][RATE_DIALOG] never", "Country", country);

        click(player, R.id.btn_share);
        // Sharing starts an activity for result; handing its intent back with RESULT_OK leads to
        // the share-success event.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEvent("[V2] Share track", "Track ID", 102, "Track name", "Crimson Skies", "Country", country);
        assertEvent("[V2] Share track success", "Country", country);
    }

    private static void assertEvent(String name, Object... attributes) {
        Map<String, Object> expected = new LinkedHashMap<>();
        for (int i = 0; i < attributes.length; i += 2) {
            // Values stay boxed as given, so 1 and 102 are Integer, and a logged Long would not
            // equal them in the map comparison.
            expected.put((String) attributes[i], attributes[i + 1]);
        }
        // Only the first logged event with the name is compared; a later one with the same name is
        // not checked.
        for (CustomEvent event : Answers.getInstance().getLoggedEvents()) {
            if (event.getName().equals(name)) {
                assertEquals(name, expected, event.getCustomAttributes());
                return;
            }
        }
        throw new AssertionError("not logged: " + name);
    }
}
