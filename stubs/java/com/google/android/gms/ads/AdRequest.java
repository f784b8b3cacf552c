// Stand-in for AdMob's AdRequest: an ad service here never fills, so a request carries nothing.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    static final long NO_FILL_DELAY_MS = 1000;

    private AdRequest() {
    }

    static void answerNoFill(final Runnable onNoFill) {
        new Handler(Looper.getMainLooper()).postDelayed(onNoFill, NO_FILL_DELAY_MS);
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
