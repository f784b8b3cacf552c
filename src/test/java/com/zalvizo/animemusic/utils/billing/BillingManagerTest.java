/*
 * Checks that the splash screen brings the stored ads-free flag in line with the billing client's
 * purchase history. With no purchases a stored 1 drops to 0; with a purchase of ADS_FREE_SKU_NAME
 * it stays 1.
 */
package com.zalvizo.animemusic.utils.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.views.splash.SplashActivity;

import host.Host;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BillingManagerTest extends AppTestCase {

    @Test
    public void splashClearsAdsFreeUnlessItsPurchaseIsInTheHistory() {
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveIsPurchasedAdsFree(1);
        splash();
        assertEquals(0, prefs.getIsPurchasedAdsFree());

        prefs.saveIsPurchasedAdsFree(1);
        // The purchase list is set on the billing client only before the second launch, so the
        // first launch runs with none.
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(BillingManager.ADS_FREE_SKU_NAME)));
        splash();
        assertEquals(1, prefs.getIsPurchasedAdsFree());
    }

    private static void splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait ends once the splash has started its next activity; the idle afterwards runs
        // what is still queued on the main looper.
        Host.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
