/*
 * Decides where the app goes after launch. checkInternet reads the active network and reports it
 * to the view. getConfigs then fetches the server configs and branches on them: maintenance, a
 * blocked version, a Firebase Remote Config fetch, or straight to the main screen. Each branch
 * that continues saves the configs to shared preferences before gotoMainScreen. setView must be
 * called before any request, because every result goes through the view field.
 */
package com.zalvizo.animemusic.views.splash;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.RemoteConfig;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Arrays;

import timber.log.Timber;

public class SplashPresenter implements SplashContract.Presenter {
    private Context context;
    private SplashContract.View view;
    /**
     * Set in getFireBaseConfigs and read again inside its completion callback.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;


    /**
     * The context must be an Activity when getFireBaseConfigs runs, because it is cast to Activity
     * to scope the fetch listener.
     */
    public SplashPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setView(SplashContract.View view) {
        this.view = view;
    }

    @Override
    public void getConfigs() {
        RequestService.getInstance().getConfigs(new ApiCallback<Configs>() {
            @Override
            public void onSuccess(Configs data) {
                // A null payload shows the maintenance dialog with all defaults, so the user can
                // only exit.
                if (data == null) {
                    view.showMaintainDialog(null, null, null, null);
                } else {
                    // Entries are compared as exact strings with no trimming: "289,290" matches
                    // "290", but "289, 290" yields " 290", which does not.
                    String[] arrayVersions = data.getVersionMaintain().split(",");


                    if (data.getIsOnMaintain() == 1) {
                        view.showMaintainDialog(null, data.getMaintenanceText(), data.getUrlAction(), data.getActionText());
                    } else {
                        if (Arrays.asList(arrayVersions).contains("290")) {
                            view.showMaintainDialog(null, data.getMaintenanceText(), data.getUrlAction(), data.getActionText());
                        } else {
                            // Only when this flag is 1 does navigation wait for the Remote Config
                            // fetch; otherwise the configs are saved and the main screen opens at
                            // once.
                            if (data.getIsFirebaseConfig() == 1) {
                                getFireBaseConfigs(data);
                            } else {
                                if (context != null) {
                                    SharedPreferenceHelper.getInstance(context).saveConfigs(data);
                                }
                                view.gotoMainScreen();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(NetworkError networkError) {
                // goFinish shows the splash's retry dialog rather than closing the app.
                view.goFinish();
                Timber.e(networkError);
            }
        });
    }

    public void getFireBaseConfigs(Configs data) {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode is turned off just before the check below reads the settings back, so
        // cacheExpiration stays at 3600 seconds and cached values under an hour old are reused.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        long cacheExpiration = 3600;
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // The listener is tied to the activity, so it is dropped if the activity stops before the
        // fetch ends.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On success the fetched values are activated, and a non-empty remote token
                // replaces the server's one. On failure the server's token is kept. Either way the
                // configs are saved and navigation goes on.
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activateFetched();
                    String accessToken = mFirebaseRemoteConfig.getString(RemoteConfig.ACCESS_TOKEN_V2);
                    if (accessToken != null && !accessToken.isEmpty()) {
                        data.setAccessToken(accessToken);
                    }
                }

                if (context != null) {
                    SharedPreferenceHelper.getInstance(context).saveConfigs(data);
                }
                view.gotoMainScreen();

            }
        });
    }

    @Override
    public void checkInternet(Context context) {
        // Uses the context argument, not the field; with no active network, or one that is not
        // connected, the result is false.
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        view.isInternetAvailable(isConnected);
    }
}
