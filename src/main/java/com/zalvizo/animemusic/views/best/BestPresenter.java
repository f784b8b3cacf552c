/*
 * Loads songs in pages from RequestService. PLAYLIST_BEST uses the ranking endpoint with
 * Constant.RANKING_LIMIT and every other type uses the new-song endpoint. currentOffset counts the
 * tracks received so far: getFirstPlaylist resets it and getNextPlaylist continues from it. Each
 * successful page hides the matching indicator, moves the offset forward and goes to
 * view.insertPlaylist.
 */
package com.zalvizo.animemusic.views.best;

import android.content.Context;

import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.Constant;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;

public class BestPresenter implements BestContract.Presenter {

  /**
   * Set through setView; both fetch methods use it at once, so it must be set before either is
   * called.
   */
  private BestContract.View view;
  private Context context;
  private PlaylistType playlistType = PlaylistType.PLAYLIST_BEST;

  /**
   * Offset for the next request; a first page of 100 tracks makes the next request start at 100.
   */
  private int currentOffset = 0;

  private BestPresenter () {

  }

  protected BestPresenter(Context context, PlaylistType playlistType) {
    this.context = context;
    this.playlistType = playlistType;
  }

  @Override
  public void setView(BestContract.View view) {
    this.view = view;
  }

  @Override
  public void getFirstPlaylist() {
    view.showLoading();

    // Reset so a refresh starts again from the first track.
    currentOffset = 0;

    String accessToken = SharedPreferenceHelper.getInstance(context).getConfigs().getAccessToken();
    if (playlistType == PlaylistType.PLAYLIST_BEST) {
      RequestService.getInstance().getRankingPlaylist(accessToken, Constant.RANKING_LIMIT, currentOffset, new ApiCallback<SongsModel>() {
        @Override
        public void onSuccess(SongsModel result) {
          view.hideLoading();
          // Moves forward by the tracks actually returned, not by the requested limit, so a short
          // page does not skip items.
          currentOffset += result.getTracks().size();
          view.insertPlaylist(result);
        }

        @Override
        public void onError(NetworkError result) {
          // On failure the offset stays the same, so a later request asks for the same page again.
          view.hideLoading();
        }
      });
    } else {
      // The new-song endpoint uses a fixed page size of 100.
      RequestService.getInstance().getNewSongPlaylist(accessToken, 100, currentOffset, new ApiCallback<SongsModel>() {
        @Override
        public void onSuccess(SongsModel result) {
          view.hideLoading();
          currentOffset += result.getTracks().size();
          view.insertPlaylist(result);
        }

        @Override
        public void onError(NetworkError result) {
          view.hideLoading();
        }
      });
    }

  }

  @Override
  public void getNextPlaylist() {
    // Unlike getFirstPlaylist, this keeps currentOffset so it continues after the last received
    // track, and it shows the footer row rather than the spinner.
    view.showLoadmore();

    String accessToken = SharedPreferenceHelper.getInstance(context).getConfigs().getAccessToken();
    if (playlistType == PlaylistType.PLAYLIST_BEST) {
      RequestService.getInstance().getRankingPlaylist(accessToken, Constant.RANKING_LIMIT, currentOffset, new ApiCallback<SongsModel>() {
        @Override
        public void onSuccess(SongsModel result) {
          view.hideLoadmore();
          currentOffset += result.getTracks().size();
          view.insertPlaylist(result);
        }

        @Override
        public void onError(NetworkError result) {
          view.hideLoadmore();
        }
      });
    } else {
      RequestService.getInstance().getNewSongPlaylist(accessToken, 100, currentOffset, new ApiCallback<SongsModel>() {
        @Override
        public void onSuccess(SongsModel result) {
          view.hideLoadmore();
          currentOffset += result.getTracks().size();
          view.insertPlaylist(result);
        }

        @Override
        public void onError(NetworkError result) {
          view.hideLoadmore();
        }
      });
    }
  }

  @Override
  public void startPlaySong(Song song) {

  }
}
