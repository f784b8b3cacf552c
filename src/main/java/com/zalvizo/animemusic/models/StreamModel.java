/*
 * Gson model for a stream response; url is filled only by deserialization and has no setter.
 */
package com.zalvizo.animemusic.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StreamModel {

    @SerializedName("url")
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }
}
