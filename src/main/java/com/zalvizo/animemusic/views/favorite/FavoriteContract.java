/*
 * Pairs a View that renders playlists, playlist dialogs and a song panel with a Presenter that
 * loads and changes playlists; the presenter reports back through whichever View it was given.
 */
package com.zalvizo.animemusic.views.favorite;

import com.zalvizo.animemusic.models.entity.Playlist;

import java.util.List;

public class FavoriteContract {
    interface View {
        void showPlaylist(List<Playlist> listPlaylist);
        void showAddPlaylistDialog();
        void showChangePlaylistDialog(Playlist playlist);
        void showRemovePlaylistDialog(Playlist playlist);
        void showPlaylistSong(int playlistId);
        void hidePlaylistSong();
    }

    interface Presenter {
        /**
         * Bind a view before calling getAllPlaylist or showPlaylist, because both of them call
         * back into it.
         */
        void setView(View view);
        void createNewPlaylist(Playlist playlist);
        void getAllPlaylist();
        void updatePlaylist(Playlist playlist);
        void removePlaylist(Playlist playlist);
        void showPlaylist(Playlist playlist);
    }
}
