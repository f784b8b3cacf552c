/*
 * Holds the playlists parsed from a JSON "playlists" array and splits them by their featured flag.
 * getFeaturePlaylists returns those flagged 1 and getGenresPlaylists returns those flagged 0, each
 * as a new list. A playlist whose flag has any other value appears in neither list.
 */
package com.zalvizo.animemusic.models;

import com.zalvizo.animemusic.models.entity.Playlist;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlaylistModel {
    private int id = 0;

    /**
     * Gson fills this field from the "playlists" key. The default empty list stays only if that
     * key is absent.
     */
    @SerializedName("playlists")
    @Expose
    private List<Playlist> playlists = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Playlist> getAlllists() {
        return playlists;
    }

    /**
     * Copies the elements, so the caller can reuse its list afterwards without affecting the
     * model.
     */
    public void setPlaylists(List<Playlist> playlists) {
        this.playlists.clear();
        this.playlists.addAll(playlists);
    }

    public List<Playlist> getFeaturePlaylists(){
        List<Playlist> myPlaylists = new ArrayList<>();
        for (Playlist playlist : playlists){
            if(playlist.getIsFeatured() == 1){
                myPlaylists.add(playlist);
            }
        }
        return myPlaylists;
    }

    public List<Playlist> getGenresPlaylists(){
        List<Playlist> myPlaylists = new ArrayList<>();
        for (Playlist playlist : playlists){
            if(playlist.getIsFeatured() == 0){
                myPlaylists.add(playlist);
            }
        }
        return myPlaylists;
    }
}
