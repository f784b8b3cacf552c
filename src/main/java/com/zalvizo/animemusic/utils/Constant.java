/*
 * Shared constant values: an intent extra key, numeric limits, and the identifiers for
 * notification channels and notifications.
 */
package com.zalvizo.animemusic.utils;

public class Constant {
    public static final String KEY_INTENT_TRACK = "track";
    public static final int RANKING_LIMIT       = 100;
    public static final int DATA_CONFIGS        = 1;
    public static final int MAX_ALARM_TIMER     = 120;
    public static final int API_LIMIT_ITEM_PER_PAGE = 20;
    /**
     * The channel and notification fields below are not final, so any code can reassign them at
     * runtime, unlike the constants above.
     */
    public static String CHANNEL_ID        = "anime_music_chanel_01";
    public static String CHANNEL_02_ID     = "anime_music_chanel_02";
    public static String CHANNEL_NAME      = "anime_music_chanel";
    public static String CHANNEL_DESCRIPTION      = "Anime Music";
    public static int NOTIFICATION_ID = 51019;
    public static int NOTIFICATION_NEW_SONG_ID = 51020;

}
