/*
 * Wraps the JSON "tracks" array as Song objects. setTracks copies elements into the existing list
 * instead of replacing it.
 */
package com.zalvizo.animemusic.models;

import com.zalvizo.animemusic.models.entity.Song;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SongsModel {
    @SerializedName("tracks")
    @Expose
    private List<Song> tracks = new ArrayList<>();

    public List<Song> getTracks() {
        return tracks;
    }

    public void setTracks(List<Song> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
    }
}
