/*
 * Pairs the station list screen's loading and display callbacks with the presenter that fetches
 * stations.
 */
package com.zalvizo.animemusic.views.station;

import com.zalvizo.animemusic.models.StationModel;

public class StationContract {
    interface View {
        void showLoading();

        void hideLoading();

        void showStation(StationModel stationModel);
    }

    interface Presenter {

        void getRadioStations();

        void setView(View view);
    }
}
