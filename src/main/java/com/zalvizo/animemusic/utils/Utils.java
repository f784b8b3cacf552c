/*
 * Small static helpers for parsing server dates, checking connectivity, building stream URLs and
 * formatting playback time.
 */
package com.zalvizo.animemusic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class Utils {

    public static Date convertString2Date(String date) {
        if (date == null) {
            return null;
        }
        // A fresh formatter per call, so none is shared between threads; it parses in the device's
        // default time zone and is lenient, so out-of-range fields roll over.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            Timber.e(e);
            return null;
        }
    }

    public static boolean isAvailableInternet(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static String mergeStreamSong(String streamUrl, String token) {
        String separator = streamUrl.contains("?") ? "&" : "?";
        return streamUrl + separator + "client_id=" + token;
    }

    // duration in milliseconds
    public static String durationToString(long duration) {
        // Example 3725000 ms: 3725 s, so 1 hour, 2 minutes, 5 seconds, giving "1:02:05"; 65000 ms
        // gives "01:05".
        long totalSeconds = duration / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
