/*
 * Holds one app-wide settings record that Gson fills from JSON. Each field is bound to a
 * snake_case key by @SerializedName and marked @Expose, so it is still included when the Gson
 * instance is built to handle only exposed fields. Nothing here validates or derives values: every
 * getter returns its field as stored, and every setter overwrites it. Keys named is_... are held
 * as int rather than boolean, so callers must interpret those numbers themselves. An absent key
 * leaves 0 in an int field and null in a String field.
 */
package com.zalvizo.animemusic.models.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Relies on the implicit no-argument constructor, so after Gson or new Configs() every field
 * starts at 0 or null until a key or setter supplies a value.
 */
public class Configs {
	/**
	 * Numeric key of the record. Gson needs a JSON number here; a non-numeric string under "id"
	 * makes deserialization fail rather than leaving 0.
	 */
	@Expose
	@SerializedName("id")
	private int id;
	@Expose
	@SerializedName("name")
	private String name;
	/**
	 * accessToken and scAccessToken further down come from separate keys, access_token and
	 * sc_access_token, and are read and set independently of each other.
	 */
	@Expose
	@SerializedName("access_token")
	private String accessToken;
	@Expose
	@SerializedName("thumbnail")
	private String thumbnail;
	/**
	 * Flag held as int: any number is accepted as given, and 0 is left when the key is missing.
	 * Nothing restricts it to 0 or 1.
	 */
	@Expose
	@SerializedName("is_notify")
	private int isNotify;
	@Expose
	@SerializedName("is_non_featured_playlist_show")
	private int isNonFeaturedPlaylistShow;
	@Expose
	@SerializedName("min_playback")
	private int minPlayback;
	@Expose
	@SerializedName("non_featured_playlist_name")
	private String nonFeaturedPlaylistName;
	@Expose
	@SerializedName("premium_text")
	private String premiumText;
	@Expose
	@SerializedName("version_maintain")
	private String versionMaintain;
	@Expose
	@SerializedName("package_name")
	private String packageName;
	@Expose
	@SerializedName("is_ads")
	private int isAds;
	@Expose
	@SerializedName("top_mode")
	private int topMode;
	/**
	 * adsRate and adsRateV2 are independent ints read from ads_rate and ads_rate_v2. Setting one
	 * never changes the other, so callers must pick which one they read.
	 */
	@Expose
	@SerializedName("ads_rate")
	private int adsRate;
	@Expose
	@SerializedName("ads_rate_v2")
	private int adsRateV2;
	@Expose
	@SerializedName("is_on_maintain")
	private int isOnMaintain;
	@Expose
	@SerializedName("maintenance_text")
	private String maintenanceText;
	@Expose
	@SerializedName("ads_network")
	private String adsNetwork;
	/**
	 * The per-action rate fields from here down to timerAdsRate are plain ints with no range
	 * check, so negative or very large values pass through unchanged to whoever reads them.
	 */
	@Expose
	@SerializedName("share_ads_rate")
	private int shareAdsRate;
	@Expose
	@SerializedName("choose_playlist_ads_rate")
	private int choosePlaylistAdsRate;
	@Expose
	@SerializedName("pause_ads_rate")
	private int pauseAdsRate;
	@Expose
	@SerializedName("ad_favorite_ads_rate")
	private int adFavoriteAdsRate;
	@Expose
	@SerializedName("timer_ads_rate")
	private int timerAdsRate;
	@Expose
	@SerializedName("is_top_list_banner")
	private int isTopListBanner;
	@Expose
	@SerializedName("is_ads_purchase")
	private int isAdsPurchase;
	@Expose
	@SerializedName("playlist_native")
	private String playlistNative;
	@Expose
	@SerializedName("is_featured_show")
	private int isFeaturedShow;
	@Expose
	@SerializedName("is_firebase_config")
	private int isFirebaseConfig;
	@Expose
	@SerializedName("sc_access_token")
	private String scAccessToken;
	@Expose
	@SerializedName("url_action")
    private String urlAction;
	@Expose
	@SerializedName("action_text")
    private String actionText;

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

	public int getIsOnMaintain() {
		return isOnMaintain;
	}

	public void setIsOnMaintain(int isOnMaintain) {
		this.isOnMaintain = isOnMaintain;
	}

	public int getAdsRate() {
		return adsRate;
	}

	public void setAdsRate(int adsRate) {
		this.adsRate = adsRate;
	}

	public int getAdsRateV2() { return adsRateV2; }

	public void setAdsRateV2(int adsRateV2) { this.adsRateV2 = adsRateV2; }

	public int getIsAds() {
		return isAds;
	}

	public void setIsAds(int isAds) {
		this.isAds = isAds;
	}

	public String getPremiumText() {
		return premiumText;
	}

	public void setPremiumText(String premiumText) {
		this.premiumText = premiumText;
	}

	public int getMinPlayback() {
		return minPlayback;
	}

	public void setMinPlayback(int minPlayback) {
		this.minPlayback = minPlayback;
	}

	public int getTopMode() {
		return topMode;
	}

	public void setTopMode(int topMode) {
		this.topMode = topMode;
	}

	/**
	 * createdAt is declared further down the class. Java lets methods use a field whatever its
	 * textual position, so these accessors work even though they come before the declaration.
	 */
	public String getCreatedAt() {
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

	public int getIsLargeBanner() {
		return isLargeBanner;
	}

	public void setIsLargeBanner(int isLargeBanner) {
		this.isLargeBanner = isLargeBanner;
	}

	public int getIntersResumeTime() {
		return intersResumeTime;
	}

	public void setIntersResumeTime(int intersResumeTime) {
		this.intersResumeTime = intersResumeTime;
	}

	public int getIsAppWall() {
		return isAppWall;
	}

	public void setIsAppWall(int isAppWall) {
		this.isAppWall = isAppWall;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getIsNotify() {
		return isNotify;
	}

	public void setIsNotify(int isNotify) {
		this.isNotify = isNotify;
	}

	public String getAdsNetwork() {
		return adsNetwork;
	}

	public void setAdsNetwork(String adsNetwork) {
		this.adsNetwork = adsNetwork;
	}

	public String getVersionMaintain() {
		return versionMaintain;
	}

	public void setVersionMaintain(String versionMaintain) {
		this.versionMaintain = versionMaintain;
	}

	/**
	 * These fields sit between accessor groups but are mapped by Gson the same way as those at the
	 * top. Declaration order has no effect on which JSON key fills which field.
	 */
	@Expose
	@SerializedName("created_at")
	private String createdAt;
	@Expose
	@SerializedName("updated_at")
	private String updatedAt;
	@Expose
	@SerializedName("is_large_banner")
	private int isLargeBanner;
	@Expose
	@SerializedName("inters_resume_time")
	private int intersResumeTime;
	@Expose
	@SerializedName("is_app_wall")
    private int isAppWall;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public int getIsNonFeaturedPlaylistShow() {
		return isNonFeaturedPlaylistShow;
	}

	public void setIsNonFeaturedPlaylistShow(int isNonFeaturedPlaylistShow) {
		this.isNonFeaturedPlaylistShow = isNonFeaturedPlaylistShow;
	}

	/**
	 * Reads featuredPlaylistName, declared just below and mapped from featured_playlist_name. It
	 * is a separate value from nonFeaturedPlaylistName, and updating one leaves the other
	 * untouched.
	 */
	public String getFeaturedPlaylistName() {
		return featuredPlaylistName;
	}

	public void setFeaturedPlaylistName(String featuredPlaylistName) {
		this.featuredPlaylistName = featuredPlaylistName;
	}

	public String getNonFeaturedPlaylistName() {
		return nonFeaturedPlaylistName;
	}

	public void setNonFeaturedPlaylistName(String nonFeaturedPlaylistName) {
		this.nonFeaturedPlaylistName = nonFeaturedPlaylistName;
	}

	@Expose
	@SerializedName("featured_playlist_name")
	private String featuredPlaylistName;

	public String getMaintenanceText() {
		return maintenanceText;
	}

	public void setMaintenanceText(String maintenanceText) {
		this.maintenanceText = maintenanceText;
	}

	public int getShareAdsRate() {
		return shareAdsRate;
	}

	public void setShareAdsRate(int shareAdsRate) {
		this.shareAdsRate = shareAdsRate;
	}

	public int getChoosePlaylistAdsRate() {
		return choosePlaylistAdsRate;
	}

	public void setChoosePlaylistAdsRate(int choosePlaylistAdsRate) {
		this.choosePlaylistAdsRate = choosePlaylistAdsRate;
	}

	public int getPauseAdsRate() {
		return pauseAdsRate;
	}

	public void setPauseAdsRate(int pauseAdsRate) {
		this.pauseAdsRate = pauseAdsRate;
	}

	public int getAdFavoriteAdsRate() {
		return adFavoriteAdsRate;
	}

	public void setAdFavoriteAdsRate(int adFavoriteAdsRate) {
		this.adFavoriteAdsRate = adFavoriteAdsRate;
	}

	public int getTimerAdsRate() {
		return timerAdsRate;
	}

	public void setTimerAdsRate(int timerAdsRate) {
		this.timerAdsRate = timerAdsRate;
	}

	public int getIsAdsPurchase() {
		return isAdsPurchase;
	}

	public void setIsAdsPurchase(int isAdsPurchase) {
		this.isAdsPurchase = isAdsPurchase;
	}

	public int getIsTopListBanner() {
		return isTopListBanner;
	}

	public void setIsTopListBanner(int isTopListBanner) {
		this.isTopListBanner = isTopListBanner;
	}

	public String getPlaylistNative() {
		return playlistNative;
	}

	public void setPlaylistNative(String playlistNative) {
		this.playlistNative = playlistNative;
	}

	public int getIsFeaturedShow() {
		return isFeaturedShow;
	}

	public void setIsFeaturedShow(int isFeaturedShow) {
		this.isFeaturedShow = isFeaturedShow;
	}

	public int getIsFirebaseConfig() {
		return isFirebaseConfig;
	}

	public void setIsFirebaseConfig(int isFirebaseConfig) {
		this.isFirebaseConfig = isFirebaseConfig;
	}

	public String getScAccessToken() {
		return scAccessToken;
	}

	public void setScAccessToken(String scAccessToken) {
		this.scAccessToken = scAccessToken;
	}

	/**
	 * urlAction and actionText are read from url_action and action_text and returned exactly as
	 * received, or null when the JSON lacks those keys.
	 */
	public String getUrlAction() {
		return urlAction;
	}

	public void setUrlAction(String urlAction) {
		this.urlAction = urlAction;
	}

	public String getActionText() {
		return actionText;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}
}
