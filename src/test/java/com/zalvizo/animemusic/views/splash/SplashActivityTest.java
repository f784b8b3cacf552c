package com.zalvizo.animemusic.views.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.views.main.MainActivity;

import host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SplashActivityTest extends AppTestCase {

    /**
     * Gives the shadow ConnectivityManager a Wi-Fi NetworkInfo that is always marked available but
     * is connected, and in CONNECTED state, only when the argument is true.
     */
    private static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /**
     * The cast works for the confirm button too, because a Button is a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets the work the click posts, such as a new dialog or a started
     * activity, run before the caller looks.
     */
    private static void confirm(Dialog dialog) {
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the data tree's lock, as BackendServer.handle does, because the server reads this
     * object on its own thread while the test writes it; Gson turns 1 into a JSON number and a
     * String into a JSON string.
     */
    private void setConfig(String key, Object value) {
        synchronized (backend.data()) {
            backend.data().getAsJsonObject("configs").add(key, new Gson().toJsonTree(value));
        }
    }

    /**
     * Peeks until some activity has been started, then takes the intent off the shadow's queue, so
     * a later call sees only activities started after this one.
     */
    private static Intent nextStarted(SplashActivity splash) {
        Host.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Offline, the dialog's button says retry; a retry while still offline must bring up a new
     * dialog rather than keep the old one, and MainActivity follows only once the connection is
     * back.
     */
    @Test
    public void noInternetDialogRetriesUntilConnected() {
        setConnected(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.dialog_no_internet_title), text(dialog, cn.pedant.SweetAlert.R.id.title_text));
        assertEquals(splash.getString(R.string.dialog_retry_button), text(dialog, cn.pedant.SweetAlert.R.id.confirm_button));

        confirm(dialog);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        setConnected(true);
        confirm(again);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /**
     * Sets maintenance on with its own text, button label and url; confirming must fire an
     * ACTION_VIEW intent for that url.
     */
    @Test
    public void maintenanceShowsBackendTextAndItsButtonOpensUrlAction() {
        setConfig("is_on_maintain", 1);
        setConfig("maintenance_text", "Back in an hour");
        setConfig("action_text", "Open site");
        setConfig("url_action", "https://example.org/anime-music");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog shows up only after the backend answers on another thread, so the test keeps
        // idling until it exists.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.dialog_maintain_title), text(dialog, cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("Back in an hour", text(dialog, cn.pedant.SweetAlert.R.id.content_text));
        assertEquals("Open site", text(dialog, cn.pedant.SweetAlert.R.id.confirm_button));

        confirm(dialog);
        // No wait is needed here, because confirm has already idled the looper.
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/anime-music", opened.getDataString());
    }

    /**
     * With version_maintain set to "101,290" and url_action empty, the test expects the
     * maintenance dialog with the built-in text, and a confirm that finishes the splash without
     * starting any activity.
     */
    @Test
    public void blockedVersionShowsMaintenanceAndClosesWithoutUrlAction() {
        setConfig("version_maintain", "101,290");
        setConfig("url_action", "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("We are updating the music list.", text(dialog, cn.pedant.SweetAlert.R.id.content_text));

        confirm(dialog);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Puts a token into remote_config and expects it to be the access token saved once the splash
     * hands over to MainActivity.
     */
    @Test
    public void firebaseConfigTakesTheRemoteAccessToken() {
        synchronized (backend.data()) {
            backend.data().getAsJsonObject("remote_config").addProperty("accessTokenV2", "am-token-remote-v2");
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("am-token-remote-v2", SharedPreferenceHelper.getInstance(splash).getConfigs().getAccessToken());
    }

    /**
     * Same remote token as the previous test, but with is_firebase_config at 0 the saved token
     * must be the one in the backend's configs data, and the splash must be finishing.
     */
    @Test
    public void withoutFirebaseConfigTheBackendConfigsAreSaved() {
        setConfig("is_firebase_config", 0);
        synchronized (backend.data()) {
            backend.data().getAsJsonObject("remote_config").addProperty("accessTokenV2", "am-token-remote-v2");
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("am-token-7f3c2e91", SharedPreferenceHelper.getInstance(splash).getConfigs().getAccessToken());
        assertTrue(splash.isFinishing());
    }

    /**
     * Stopping the server makes the splash's request fail and bring up a retry dialog. A new
     * server is started through Host.startBackend, on the port from the app's backend setting,
     * before the retry is confirmed.
     */
    @Test
    public void backendErrorOffersRetry() throws Exception {
        backend.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.dialog_retry_button), text(dialog, cn.pedant.SweetAlert.R.id.confirm_button));

        backend = Host.startBackend();
        confirm(dialog);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
