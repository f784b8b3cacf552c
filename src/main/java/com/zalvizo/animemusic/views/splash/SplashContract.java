/*
 * Declares the two sides of the splash screen: the presenter checks connectivity and loads
 * configs, then reports back through the View callbacks.
 */
package com.zalvizo.animemusic.views.splash;

import android.content.Context;

public class SplashContract {
    interface View {
        void isInternetAvailable(boolean isInternetAvailable);

        /**
         * Called when the config request fails.
         */
        void goFinish();

        void gotoMainScreen();

        void showMaintainDialog(String title, String message, String urlAction, String buttonText);
    }

    interface Presenter {

        void checkInternet(Context context);

        void getConfigs();

        void setView(SplashContract.View view);
    }
}
