/*
 * Connects the favorite screen to the local database: each call opens a new DatabaseHelper on the
 * stored context and runs one playlist query or change. Loading hands the result to the bound
 * view, rename and delete show a success toast, and create does neither, so the caller must reload
 * afterwards.
 */
package com.zalvizo.animemusic.views.favorite;

import android.content.Context;
import android.widget.Toast;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class FavoritePresenter implements FavoriteContract.Presenter {

    private FavoriteContract.View view;
    private Context context;

    /**
     * The context serves both for opening database helpers and for the toast strings and toasts.
     */
    public FavoritePresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setView(FavoriteContract.View view) {
        this.view = view;
    }

    @Override
    public void createNewPlaylist(Playlist playlist) {
        new DatabaseHelper(context).insertPlaylist(playlist);
    }

    @Override
    public void getAllPlaylist() {
        // Reads every playlist and passes the whole list to the view, which replaces what it
        // shows.
        List<Playlist> listPlaylist = new DatabaseHelper(context).getAllPlaylists();
        view.showPlaylist(listPlaylist);
    }

    @Override
    public void updatePlaylist(Playlist playlist) {
        // Only the name is written, matched by the playlist's id.
        new DatabaseHelper(context).updatePlaylistNameById(playlist.getId(), playlist.getName());
        Toasty.success(context, context.getString(R.string.toast_success), Toast.LENGTH_SHORT, true).show();
    }

    @Override
    public void removePlaylist(Playlist playlist) {
        new DatabaseHelper(context).deletePlaylistById(playlist.getId());
        Toasty.success(context, context.getString(R.string.toast_success), Toast.LENGTH_SHORT, true).show();
    }

    @Override
    public void showPlaylist(Playlist playlist) {
        // Only the id is passed on; the view decides how to show that playlist's songs.
        view.showPlaylistSong(playlist.getId());
    }
}
