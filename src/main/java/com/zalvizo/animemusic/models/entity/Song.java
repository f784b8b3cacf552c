/*
 * Represents one track record that Gson builds from JSON, with station fields (station_url,
 * location, favorite, station_title) carried on the same type. Most accessors return stored values
 * unchanged, but three add derived views. getArtworkUrl rewrites a marker in the image URL,
 * getCreatedAtDate cuts the creation timestamp down to its date part, and isNew compares the
 * creation time with the current time through Utils.convertString2Date. Because the class is
 * Serializable, instances can also go through Java object streams, provided the Object-typed
 * fields hold serializable values.
 */
package com.zalvizo.animemusic.models.entity;

import com.zalvizo.animemusic.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Song implements Serializable {
	@Expose
	@SerializedName("id")
	private int id;
	@Expose
	@SerializedName("playlist_id")
	private int playlistId;
	@Expose
	@SerializedName("title")
	private String title;
	@Expose
	@SerializedName("stream_url")
	private String streamUrl;
	@Expose
	@SerializedName("track_sc_id")
	private int trackScId;
	@Expose
	@SerializedName("playlist_sc_id")
	private int playlistScId;
	@Expose
	@SerializedName("artwork_url")
	private String artworkUrl;
	/**
	 * Typed Object so Gson keeps whatever JSON arrives here: a string becomes a String, a number a
	 * Double, an object a map, and null stays null.
	 */
	@Expose
	@SerializedName("description")
	private Object description;
	@Expose
	@SerializedName("playback_count")
	private int playbackCount;
	@Expose
	@SerializedName("favoritings_count")
	private int favoritingsCount;
	@Expose
	@SerializedName("is_top")
	private int isTop;
	@Expose
	@SerializedName("created_at")
	private String createdAt;
	@Expose
	@SerializedName("updated_at")
	private String updatedAt;
	@Expose
	@SerializedName("today_rank")
	private int todayRank;
	@Expose
	@SerializedName("yesterday_rank")
	private int yesterdayRank;

	/**
	 * Boxed Integer, unlike the int fields, so a missing order key stays null instead of 0.
	 * Unboxing it without a null check would throw NullPointerException.
	 */
	@Expose
	@SerializedName("order")
	private Integer order;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl){
		this.streamUrl = streamUrl;
	}

	public int getTrackScId() {
		return trackScId;
	}

	public void setTrackScId(int trackScId) {
		this.trackScId = trackScId;
	}

	public int getPlaylistScId() {
		return playlistScId;
	}

	public void setPlaylistScId(int playlistScId) {
		this.playlistScId = playlistScId;
	}

	public String getArtworkUrl() {
		// A null URL is returned as null. Otherwise every "-large." becomes "-t500x500.", so
		// ".../abc-large.jpg" gives ".../abc-t500x500.jpg", and a URL without the marker comes
		// back unchanged. The stored field itself is never modified.
		if (artworkUrl != null) {
			return artworkUrl.replace("-large.", "-t500x500.");
		} else {
			return artworkUrl;
		}
	}

	public void setArtworkUrl(String artworkUrl) {
		this.artworkUrl = artworkUrl;
	}

	public int getPlaybackCount() {
		return playbackCount;
	}

	public void setPlaybackCount(int playbackCount) {
		this.playbackCount = playbackCount;
	}

	public int getFavoritingsCount() {
		return favoritingsCount;
	}

	public void setFavoritingsCount(int favoritingsCount) {
		this.favoritingsCount = favoritingsCount;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCreatedAtDate() {
		try {
			// Parses with a fixed US locale. A null createdAt, or text that does not match the
			// pattern, throws; the catch below turns that into returning the raw value, so null
			// stays null.
			Date creationDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).parse(createdAt);

			// The output format uses the default locale and keeps only year, month and day,
			// dropping the time part that was parsed above.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

			return df.format(creationDate);
		} catch (Exception e) {
			// unparseable: fall back to the raw value
		}
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public int getTodayRank() {
		return todayRank;
	}

	public void setTodayRank(int todayRank) {
		this.todayRank = todayRank;
	}

	public int getYesterdayRank() {
		return yesterdayRank;
	}

	public void setYesterdayRank(int yesterdayRank) {
		this.yesterdayRank = yesterdayRank;
	}

	@Expose
	@SerializedName("follow_count")
	private Integer followCount;
	@Expose
	@SerializedName("app_id")
	private Integer appId;
	@Expose
	@SerializedName("country_code")
	private Object countryCode;

	/**
	 * Returns the favorite field, which is declared below and mapped from the favorite key. It is
	 * held as a String, not a number.
	 */
	public String getStationFavorite() {
		return favorite;
	}

	@Expose
	@SerializedName("station_url")
	private String stationUrl;

	@Expose
	@SerializedName("location")
	private String location;

	@Expose
	@SerializedName("favorite")
	private String favorite;

	@Expose
	@SerializedName("station_title")
	private String stationTitle;

	public String getLocation() {
		return location;
	}

	public boolean isNew() {
		// Parsing is delegated to Utils. When it returns null, the song is treated as not new
		// rather than risking a NullPointerException on getTime.
		Date createdDate = Utils.convertString2Date(createdAt);
		if (createdDate == null) {
			return false;
		}
		Date today = new Date();
		long timeDif = today.getTime() - createdDate.getTime();

		// 86,400,000 ms per day fits in an int, and the division is carried out in long. Integer
		// division truncates, so 3 days 23 hours gives 3 and counts as new, while exactly 4 days
		// gives 4 and does not. A creation time later than now gives a negative count, which also
		// passes the test.
		long totalDays = timeDif / (1000 * 60 * 60 * 24);

		return totalDays <= 3;
	}
}
