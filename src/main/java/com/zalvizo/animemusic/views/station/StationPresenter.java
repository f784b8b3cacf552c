/*
 * Fetches radio stations for StationContract.View: it shows loading, requests stations with the
 * access token from the saved configs, and hides loading on either outcome. Stations are shown
 * only on success.
 */
package com.zalvizo.animemusic.views.station;

import android.content.Context;

import com.zalvizo.animemusic.models.StationModel;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

public class StationPresenter implements StationContract.Presenter {
    private Context context;
    private StationContract.View view;
    private int currentOffset = 0;

    private StationPresenter() {

    }

    /**
     * setView must follow this, since getRadioStations calls the view at once.
     */
    protected StationPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setView(StationContract.View view) {
        this.view = view;
    }


    @Override
    public void getRadioStations() {
        view.showLoading();
        // The token comes from the configs SplashPresenter saved, so this depends on a completed
        // splash flow.
        final String accessToken = SharedPreferenceHelper.getInstance(context).getConfigs().getAccessToken();
        // Always asks for 100 stations from offset 0, so a refresh reloads the same first page.
        RequestService.getInstance().getRadioStation(accessToken,100, 0, new ApiCallback<StationModel>() {
            @Override
            public void onSuccess(StationModel data) {
                view.hideLoading();
                view.showStation(data);
            }

            @Override
            public void onError(NetworkError networkError) {
                // On error only the spinner stops; the list already on screen stays as it was.
                view.hideLoading();
            }
        });
    }
}
