/*
 * Shared Robolectric base for tests. Before each test it binds the player service through Host,
 * resets static singletons by reflection, gives billing an empty purchase list, and starts a
 * backend that subclasses read through the backend field. After each test it stops that backend.
 */
package com.zalvizo.animemusic;

import com.android.billingclient.api.BillingClient;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalvizo.animemusic.service.BackgroundAudioService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.ads.AdManager;

import backend.BackendServer;
import host.Host;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Each test starts with a fresh app (its singletons cleared), the backend stand-in and the bound player service. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer backend;
    protected BackgroundAudioService service;

    @Before
    public void startHost() throws Exception {
        service = Host.bindServices().get();
        // Nulling these static fields keeps objects created during one test from carrying over
        // into the next.
        ReflectionHelpers.setStaticField(SharedPreferenceHelper.class, "mSharedPrefs", null);
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(Answers.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        BillingClient.setPurchasesForTest(Collections.emptyList());
        backend = Host.startBackend();
    }

    @After
    public void stopHost() {
        // Stopping here pairs with the start in startHost, so every test runs against its own
        // backend.
        backend.stop();
    }
}
