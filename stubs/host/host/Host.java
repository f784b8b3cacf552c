// The host's part of running the app under Robolectric here: the backend stand-in, the bound services
// (the player service for the media browser, Audience Network's priority service) and the audio device.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;

import backend.BackendServer;
import com.zalvizo.animemusic.service.BackgroundAudioService;
import com.zalvizo.animemusic.views.main.MainActivity;
import com.zalvizo.animemusic.views.splash.SplashActivity;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class Host {
    public static final int TRACK_DURATION = 180000;

    private Host() {
    }

    /** Starts the backend stand-in on the port of the app's backend setting. */
    public static BackendServer startBackend() throws IOException {
        return BackendServer.start(URI.create(System.getProperty("animemusic.backend", "http://localhost:8089/")).getPort());
    }

    /**
     * The player service, bound for the app's media browser, and an audio device that plays any stream.
     * Audience Network's priority service answers its binds; Google Play's advertising-id service is not on this device.
     */
    public static ServiceController<BackgroundAudioService> bindServices() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_DURATION, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        ComponentName priorityService = new ComponentName(app, "com.facebook.ads.internal.ipc.AdsProcessPriorityService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(priorityService),
                priorityService, new Binder());
        ServiceController<BackgroundAudioService> service = Robolectric.buildService(BackgroundAudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundAudioService.class),
                service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }

    /** Runs the main looper (and lets the backend answer) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the app from SplashActivity and returns the MainActivity it opens. */
    public static MainActivity launch() {
        return launchController().get();
    }

    /** Launches the app from SplashActivity and returns the controller of the MainActivity it opens. */
    public static ActivityController<MainActivity> launchController() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}
