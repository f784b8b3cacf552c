/*
 * Gson data holder for one playlist, with each field filled from the JSON key named in its
 * @SerializedName. The Gson that RequestService builds with GsonConverterFactory.create() is a
 * default one, which ignores @Expose, so those marks only take effect with a Gson built to exclude
 * unexposed fields.
 */
package com.zalvizo.animemusic.models.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Playlist {
	@Expose
	@SerializedName("id")
	private int id;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("thumbnail")
	private String thumbnail;
	/**
	 * Kept as the raw int from the JSON and not turned into a boolean.
	 */
	@Expose
	@SerializedName("is_featured")
	private int isFeatured;
	@Expose
	@SerializedName("playback_count")
	private int playbackCount;
	@Expose
	@SerializedName("favoritings_count")
	private int favoritingsCount;
	@Expose
	@SerializedName("is_new")
	private int isNew;
	@Expose
	@SerializedName("created_at")
	private String createdAt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getIsFeatured() {
		return isFeatured;
	}

	public int getPlaybackCount() {
		return playbackCount;
	}

	public int getFavoritingsCount() {
		return favoritingsCount;
	}

	/**
	 * Returns the stored int, not a boolean, despite the "is" name.
	 */
	public int isNew() {
		return isNew;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
}
