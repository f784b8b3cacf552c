/*
 * Three separate helpers. getUserCountry tries the SIM country first, then the network country,
 * then the device locale, and upper-cases whichever it uses. goToApp opens a web address directly,
 * and otherwise treats its argument as a package name, trying the store app before the store web
 * page. random draws an int from an inclusive range.
 */
package com.zalvizo.animemusic.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Random;

import timber.log.Timber;

public class Helper {

    public static String getUserCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
            if (!TextUtils.isEmpty(country)) {
                return country.toUpperCase(Locale.US);
            }
        }
        // Locale.getCountry can be empty, so an empty string is a possible result.
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    // appOrUrl: a package name or a web address; openMarket: try the store app before the web page
    public static void goToApp(Context context, String appOrUrl, boolean openMarket) {
        if (appOrUrl.startsWith("http://") || appOrUrl.startsWith("https://")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appOrUrl)));
            return;
        }
        if (openMarket) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appOrUrl)));
                return;
            } catch (ActivityNotFoundException e) {
                Timber.e(e);
            }
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + appOrUrl)));
    }

    public static void goToMyApp(Context context, boolean openMarket) {
        goToApp(context, context.getPackageName(), openMarket);
    }

    // from min to max, both included
    public static int random(int min, int max) {
        // Example random(1, 3): nextInt(3) gives 0 to 2, and adding min gives 1 to 3. If max is
        // below min the bound is not positive, and nextInt throws IllegalArgumentException.
        return new Random().nextInt(max - min + 1) + min;
    }
}
