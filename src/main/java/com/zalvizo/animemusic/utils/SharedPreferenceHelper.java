/*
 * Stores app settings, playback state and usage counters in one private SharedPreferences file,
 * and most callers reach it through the shared instance from getInstance. Every save method goes
 * through a put overload, which opens an editor, writes one value and commits it before returning.
 * Lists and config objects are stored as Gson JSON strings. Enum-like states are stored as their
 * int values and rebuilt through each type's valueOf. Missing keys read as fixed defaults such as
 * 0, null, false, or 99 for most counters, and callers see these defaults as if they were real
 * values.
 */
package com.zalvizo.animemusic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.interfaces.RepeatState;
import com.zalvizo.animemusic.interfaces.ShuffleState;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Song;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SharedPreferenceHelper {
    /**
     * Created lazily by getInstance and kept for the life of the process; instances made with the
     * public constructor are separate objects but use the same preference file.
     */
    private static SharedPreferenceHelper mSharedPrefs;
    private SharedPreferences mPref;
    /**
     * Holds an editor only between doEdit and doCommit inside a single put and is null otherwise,
     * so no edits are batched across calls.
     */
    private SharedPreferences.Editor mEditor;
    private static final String SETTINGS_NAME = "default_settings";

    /**
     * These key strings are what is stored on disk; changing one (note that KEY_CURRENT_PLAYLIST
     * is stored as "audioArrayList") makes previously saved values unreachable.
     */
    private final String KEY_PLAYER_TYPE         = "key_player_type";
    private final String KEY_CURRENT_PLAYLIST    = "audioArrayList";
    private final String KEY_CURRENT_SONG        = "audioIndex";
    private final String KEY_CURRENT_STATION_LIST = "key_station_list";
    private final String KEY_CURRENT_STATION_INDEX = "key_station_index";
    private final String KEY_PLAYING_SONG        = "key_playing_song";
    private final String KEY_APP_CONFIGS         = "key_app_configs";
    private final String KEY_SHUFFLE_STATE       = "key_shuffle_state";
    private final String KEY_REPEAT_STATE        = "key_repeat_state";
    private final String KEY_PLAYER_STATE        = "key_player_state";
    private final String KEY_ALARM_INTERVAL      = "key_alarm_interval";

    private final String KEY_PLAY_COUNTER            = "key_play_counter";
    private final String KEY_LAST_TIME_CLOSE_ADS     = "key_last_time_close_ads";
    private final String KEY_CHOOSE_PLAYLIST_COUNTER = "key_choose_playlist_counter";
    private final String KEY_PAUSE_COUNTER           = "key_pause_counter";
    private final String KEY_TIMER_COUNTER           = "key_timer_counter";
    private final String KEY_ADD_FAVORITE_COUNTER    = "key_add_favorite_counter";
    private final String KEY_SHARE_COUNTER           = "key_share_counter";
    private final String KEY_IS_PURCHASED_ADS_FREE   = "key_is_ads_free";

    private final String KEY_RATE_DIALOG_FAVORITE_COUNT = "key_rate_dialog_favorite_count";
    private final String KEY_RATE_DIALOG_SHOW_AT        = "key_rate_dialog_show_at";
    private final String KEY_RATE_DIALOG_SHOW_COUNT     = "key_rate_dialog_show_count";
    private final String KEY_NUMBER_OF_APP_OPEN    = "key_number_of_app_open";

    private final String KEY_OPEN_APP_FROM_NOTIFICATION  = "key_open_app_from_notification";

    /**
     * Binds to the private preference file named by SETTINGS_NAME; every other method reads or
     * writes that file.
     */
    public SharedPreferenceHelper(Context c) {
        mPref = c.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferenceHelper() {

    }

    /**
     * Uses the application context so the cached instance holds no reference to a short-lived
     * caller context such as an Activity.
     */
    public static SharedPreferenceHelper getInstance(Context ctx) {
        if (mSharedPrefs == null) {
            mSharedPrefs = new SharedPreferenceHelper(ctx.getApplicationContext());
        }

        return mSharedPrefs;
    }

    /**
     * Each put commits immediately with commit(), which writes synchronously on the calling
     * thread, so writing several keys this way costs one write per key.
     */
    public void put(final String key, final String value) {
        doEdit();
        mEditor.putString(key, value);
        doCommit();
    }

    public void put(final String key, final int value) {
        doEdit();
        mEditor.putInt(key, value);
        doCommit();
    }

    public void put(final String key, final long value) {
        doEdit();
        mEditor.putLong(key, value);
        doCommit();
    }

    public void put(final String key, final boolean value) {
        doEdit();
        mEditor.putBoolean(key, value);
        doCommit();
    }

    public String getString(final String key) {
        return mPref.getString(key, null);
    }

    public int getInt(final String key) {
        return mPref.getInt(key, 0);
    }

    public int getInt(final String key, final int def_value) {
        return mPref.getInt(key, def_value);
    }

    /**
     * The int default is widened to long, so a stored time that was never saved reads as 0.
     */
    public long getLong(final String key, final int def_value) {
        return mPref.getLong(key, def_value);
    }

    public float getFloat(final String key) {
        return mPref.getFloat(key, 0);
    }

    public boolean getBool(final String key, final boolean def_value) {
        return mPref.getBoolean(key, def_value);
    }

    private void doEdit() {
        if (mEditor == null) {
            mEditor = mPref.edit();
        }
    }

    /**
     * Clearing the editor after commit makes the next put start a fresh edit instead of reusing
     * one that has already been committed.
     */
    private void doCommit() {
        if (mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
    }

    /**
     * Serializes the whole list to one JSON array string, which replaces any previously saved
     * playlist.
     */
    public void saveCurrentPlaylist(List<Song> audioArrayList) {
        Gson gson = new Gson();
        String json = gson.toJson(audioArrayList);
        put(KEY_CURRENT_PLAYLIST, json);
    }

    /**
     * Parses the stored array one element at a time with Gson; any exception is caught and
     * printed, so the caller gets the songs read before the failure, or an empty list.
     */
    public List<Song> getCurrentPlaylist() {
        String json = getString(KEY_CURRENT_PLAYLIST);
        List<Song> result = new ArrayList<>();
        Gson gson = new Gson();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String music = jsonArray.get(i).toString();
                Song tmp = gson.fromJson(music, Song.class);
                result.add(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Defaults to 0, the first position, when no index was saved, and the value is not checked
     * against the size of the saved playlist.
     */
    public int getCurrentSongIndex() {
        return getInt(KEY_CURRENT_SONG, 0);
    }

    public void saveCurrentSongIndex(int index) {
        put(KEY_CURRENT_SONG, index);
    }

    /**
     * A null type is ignored, which leaves the previously stored value in place.
     */
    public void savePlayerType(PlayerType type) {
        if (type == null) {
            return;
        }

        put(KEY_PLAYER_TYPE, type.getValue());
    }

    /**
     * A type that was never saved reads as int 0, and that 0 is passed to PlayerType.valueOf.
     */
    public PlayerType getPlayerType() {
        return PlayerType.valueOf(getInt(KEY_PLAYER_TYPE));
    }

    public void saveConfigs(Configs configs) {
        if (configs == null) {
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(configs);
        put(KEY_APP_CONFIGS, json);
    }

    /**
     * Gson returns null for a null string, so this returns null until saveConfigs has run;
     * getIsShowAds relies on that.
     */
    public Configs getConfigs() {
        String json = getString(KEY_APP_CONFIGS);
        Gson gson = new Gson();
        return gson.fromJson(json, Configs.class);
    }

    public void saveShuffleState(ShuffleState state) {
        if (state == null) {
            return;
        }

        put(KEY_SHUFFLE_STATE, state.getValue());
    }

    /**
     * As with getPlayerType, a state that was never saved is read as 0; the same holds for the
     * repeat and player states below.
     */
    public ShuffleState getShuffleState() {
        return ShuffleState.valueOf(getInt(KEY_SHUFFLE_STATE));
    }

    public void saveRepeatState(RepeatState state) {
        if (state == null) {
            return;
        }

        put(KEY_REPEAT_STATE, state.getValue());
    }

    public RepeatState getRepeatState() {
        return RepeatState.valueOf(getInt(KEY_REPEAT_STATE));
    }

    public void savePlayerState(PlayerState state) {
        if (state == null) {
            return;
        }

        put(KEY_PLAYER_STATE, state.getValue());
    }

    public PlayerState getPlayerState() {
        return PlayerState.valueOf(getInt(KEY_PLAYER_STATE));
    }

    /**
     * The play counter defaults to 0, while the choose-playlist, pause, timer, favorite and share
     * counters below default to 99 when never saved.
     */
    public int getPlayCounter() {
        return getInt(KEY_PLAY_COUNTER, 0);
    }

    public void savePlayCounter(int count) {
        put(KEY_PLAY_COUNTER, count);
    }

    public long getLastTimeCloseAds() {
        return getLong(KEY_LAST_TIME_CLOSE_ADS, 0);
    }

    public void saveLastTimeCloseAds(long time) {
        put(KEY_LAST_TIME_CLOSE_ADS, time);
    }

    public int getChoosePlaylistCounter() {
        return getInt(KEY_CHOOSE_PLAYLIST_COUNTER, 99);
    }

    public void saveChoosePlaylistCounter(int count) {
        put(KEY_CHOOSE_PLAYLIST_COUNTER, count);
    }

    public int getPauseCounter() {
        return getInt(KEY_PAUSE_COUNTER, 99);
    }

    public void savePauseCounter(int count) {
        put(KEY_PAUSE_COUNTER, count);
    }

    public int getTimerCounter() {
        return getInt(KEY_TIMER_COUNTER, 99);
    }

    public void saveTimerCounter(int count) {
        put(KEY_TIMER_COUNTER, count);
    }

    public int getAddFavoriteCounter() {
        return getInt(KEY_ADD_FAVORITE_COUNTER, 99);
    }

    public void saveAddFavoriteCounter(int count) {
        put(KEY_ADD_FAVORITE_COUNTER, count);
    }

    public int getShareCounter() {
        return getInt(KEY_SHARE_COUNTER, 99);
    }

    public void saveShareCounter(int count) {
        put(KEY_SHARE_COUNTER, count);
    }

    /**
     * Stored as an int flag; getIsShowAds treats 0 as not purchased and any other value as
     * purchased.
     */
    public int getIsPurchasedAdsFree() {
        return getInt(KEY_IS_PURCHASED_ADS_FREE, 0);
    }

    public void saveIsPurchasedAdsFree(int isPurchased) {
        put(KEY_IS_PURCHASED_ADS_FREE, isPurchased);
    }

    /**
     * Halves each ad counter with integer division and commits six separate writes. For example, a
     * saved 7 becomes 3, an unsaved pause counter becomes 99 / 2 = 49, and an unsaved play counter
     * stays 0.
     */
    public void lowerAdsRate() {
        put(KEY_PLAY_COUNTER, getInt(KEY_PLAY_COUNTER) / 2);
        put(KEY_CHOOSE_PLAYLIST_COUNTER, getChoosePlaylistCounter() / 2);
        put(KEY_PAUSE_COUNTER, getPauseCounter() / 2);
        put(KEY_TIMER_COUNTER, getTimerCounter() / 2);
        put(KEY_ADD_FAVORITE_COUNTER, getAddFavoriteCounter() / 2);
        put(KEY_SHARE_COUNTER, getShareCounter() / 2);
    }

    public int getAlarmInterval() {
        return getInt(KEY_ALARM_INTERVAL, 0);
    }

    public void saveAlarmInterval(int numberOfMinute) {
        put(KEY_ALARM_INTERVAL, numberOfMinute);
    }

    /**
     * Defaults to false when the flag was never saved.
     */
    public boolean getOpenAppFromNotification() {
        return getBool(KEY_OPEN_APP_FROM_NOTIFICATION, false);
    }

    public void saveOpenAppFromNotification(boolean value) {
        put(KEY_OPEN_APP_FROM_NOTIFICATION, value);
    }

    /**
     * Ads show only if the ads-free flag is 0 and, when configs exist, their isAds value is 1. For
     * example, flag 0 with no configs gives true, flag 0 with isAds 0 gives false, and any
     * non-zero flag gives false.
     */
    public boolean getIsShowAds() {
        Configs configs = getConfigs();
        int isPurchasedAdsFree = getInt(KEY_IS_PURCHASED_ADS_FREE);
        boolean showAds = isPurchasedAdsFree == 0;
        if (configs == null) {
            return showAds;
        }

        return showAds && configs.getIsAds() == 1;
    }

    /**
     * Uses the single-argument getInt, so a count that was never saved reads as 0.
     */
    public int getKeyRateDialogFavoriteCount() {
        return getInt(KEY_RATE_DIALOG_FAVORITE_COUNT);
    }

    public void saveKeyRateDialogFavoriteCount(int count) {
        put(KEY_RATE_DIALOG_FAVORITE_COUNT, count);
    }

    public long getKeyRateDialogShowAt() {
        return getLong(KEY_RATE_DIALOG_SHOW_AT, 0);
    }

    public void saveKeyRateDialogShowAt(long time) {
        put(KEY_RATE_DIALOG_SHOW_AT, time);
    }

    public int getKeyRateDialogShowCount() {
        return getInt(KEY_RATE_DIALOG_SHOW_COUNT, 0);
    }

    public void saveKeyRateDialogShowCount(int count) {
        put(KEY_RATE_DIALOG_SHOW_COUNT, count);
    }

    /**
     * Returns 0 before the first save, and nothing in this class increments the count.
     */
    public int getNumberOfAppOpen() {
        return getInt(KEY_NUMBER_OF_APP_OPEN, 0);
    }

    public void saveNumberOfAppOpen(int number) {
        put(KEY_NUMBER_OF_APP_OPEN, number);
    }
}
