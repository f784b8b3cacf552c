/*
 * Loads the playlist model from RequestService for the attached view and turns a chosen playlist
 * into a request to show that playlist's songs. setView must be called before getPlaylist or
 * showPlaylist, since both call the view without a null check.
 */
package com.zalvizo.animemusic.views.featured;

import android.content.Context;
import android.widget.Toast;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.PlaylistModel;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

import es.dmoral.toasty.Toasty;

public class FeaturedPresenter implements FeaturedContract.Presenter {

    private FeaturedContract.View view;
    private Context context;

    private FeaturedPresenter() {
    }

    public FeaturedPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setView(FeaturedContract.View view) {
        this.view = view;
    }

    @Override
    public void getPlaylist() {
        view.showLoading();

        // Reads the access token from the stored configs, so configs must already be saved before
        // a load starts.
        String access_token = SharedPreferenceHelper.getInstance(context).getConfigs().getAccessToken();

        RequestService.getInstance().getFeaturePlaylist(access_token, new ApiCallback<PlaylistModel>() {
            @Override
            public void onSuccess(PlaylistModel object) {
                // The list is handed over before the spinner stops; on error only the spinner
                // stops and a no-internet toast is shown, leaving any earlier list in place.
                view.showPlayList(object);
                view.hideLoading();
            }

            @Override
            public void onError(NetworkError error) {
                view.hideLoading();
                Toasty.error(context, context.getString(R.string.dialog_no_internet_message), Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    @Override
    public void showPlaylist(Playlist playlist) {
        view.showPlaylistSong(playlist.getId());
    }
}
