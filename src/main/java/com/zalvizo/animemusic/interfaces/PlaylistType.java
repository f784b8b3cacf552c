/*
 * Identifies which kind of playlist a list shows. Each constant carries an int code from 0 to 7,
 * and valueOf turns a code back into its constant.
 */
package com.zalvizo.animemusic.interfaces;

public enum PlaylistType {

    PLAYLIST_BEST(0),
    PLAYLIST_FEATURE(1),
    PLAYLIST_GENRES(2),
    PLAYLIST_FAVORITE(3),
    PLAYLIST_SONG_ONLINE(4),
    PLAYLIST_SONG_OFFLINE(5),
    PLAYLIST_SONG_SEARCH(6),
    PLAYLIST_NEW_SONG(7);

    /**
     * Each code equals the constant's position in the declaration, so getValue() returns the same
     * number as ordinal().
     */
    private int value = 0;

    PlaylistType(int value) {
        this.value = value;
    }

    /**
     * Codes outside 0 to 7 map to PLAYLIST_BEST, so a stored 8 or -1 reads back as the best list.
     */
    public static PlaylistType valueOf(int value) {
        switch (value) {
            case 0:
                return PLAYLIST_BEST;

            case 1:
                return PLAYLIST_FEATURE;

            case 2:
                return PLAYLIST_GENRES;

            case 3:
                return PLAYLIST_FAVORITE;

            case 4:
                return PLAYLIST_SONG_ONLINE;

            case 5:
                return PLAYLIST_SONG_OFFLINE;

            case 6:
                return PLAYLIST_SONG_SEARCH;

            case 7:
                return PLAYLIST_NEW_SONG;
        }
        return PLAYLIST_BEST;
    }

    public int getValue() {
        return value;
    }
}
