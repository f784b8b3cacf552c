/*
 * Wraps the JSON "stations" array as Song objects. The list starts as null and setStations stores
 * the caller's list itself, so getStations can return null.
 */
package com.zalvizo.animemusic.models;

import com.zalvizo.animemusic.models.entity.Song;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StationModel {
    @SerializedName("stations")
    @Expose
    private List<Song> stations = null;

    public List<Song> getStations() {
        return stations;
    }

    public void setStations(List<Song> stations) {
        this.stations = stations;
    }
}
