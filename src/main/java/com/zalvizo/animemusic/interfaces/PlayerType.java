/*
 * Separates song playback (code 0) from radio playback (code 1).
 */
package com.zalvizo.animemusic.interfaces;

public enum PlayerType {
    PLAY_SONG(0),
    PLAY_RADIO(1);

    private int value = 0;

    PlayerType(int value) {
        this.value = value;
    }

    /**
     * Unknown codes fall back to PLAY_SONG, so valueOf(-1) returns PLAY_SONG.
     */
    public static PlayerType valueOf(int value) {
        switch (value) {
            case 0:
                return PLAY_SONG;

            case 1:
                return PLAY_RADIO;
        }
        return PLAY_SONG;
    }

    public int getValue() {
        return value;
    }
}
