/*
 * Pairs the playlist screen's view and presenter: the presenter loads playlists and handles a
 * chosen playlist, and the view shows loading, the list and a playlist's songs.
 */
package com.zalvizo.animemusic.views.featured;

import com.zalvizo.animemusic.models.PlaylistModel;
import com.zalvizo.animemusic.models.entity.Playlist;

public class FeaturedContract {

    interface View {
        void showLoading();
        void hideLoading();

        void showPlayList(PlaylistModel playlistModel);
        void showPlaylistSong(int playlistId);
        void hidePlaylistSong();
    }

    interface Presenter {
        void setView(View view);
        void getPlaylist();
        void showPlaylist(Playlist playlist);
    }
}
