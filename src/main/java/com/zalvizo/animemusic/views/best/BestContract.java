/*
 * Defines the two sides of the song-list screen: a view that shows loading states and song pages,
 * and a presenter that fetches pages and starts playback.
 */
package com.zalvizo.animemusic.views.best;

import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.entity.Song;

public class BestContract {

  interface View {

    void showLoading();

    void hideLoading();

    void showLoadmore();

    void hideLoadmore();

    void showPlayList(SongsModel songsModel);

    void insertPlaylist(SongsModel songsModel);

  }

  interface Presenter {

    void setView(View view);

    void getFirstPlaylist();

    void getNextPlaylist();

    void startPlaySong(Song song);
  }

}
