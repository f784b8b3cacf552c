/*
 * Shortens counts for display, cutting to one decimal instead of rounding.
 */
package com.zalvizo.animemusic.utils;

import java.util.Locale;

public class FormatNumber {

    public static String format(int number) {
        if (number < 1000) {
            return String.valueOf(number);
        }
        if (number < 1000000) {
            return shorten(number / 1000.0) + "K";
        }
        return shorten(number / 1000000.0) + "M";
    }

    private static String shorten(double value) {
        if (value >= 100) {
            return String.valueOf((long) value);
        }
        // Cuts rather than rounds: 1999 gives 1.999, floor(19.99)/10 = 1.9, so "1.9K"; 2000 gives
        // "2.0", trimmed to "2K"; 150000 reaches the branch above as "150K".
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }
}
