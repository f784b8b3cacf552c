/*
 * Player status stored as an int code from 0 to 2; valueOf maps a code back to its constant.
 */
package com.zalvizo.animemusic.interfaces;

public enum PlayerState {

    PLAYER_PLAYING(0),
    PLAYER_STOPPED(1),
    PLAYER_PREPARING(2);

    private int value = 0;

    PlayerState(int value) {
        this.value = value;
    }

    /**
     * Codes outside 0 to 2 map to PLAYER_STOPPED; for example, valueOf(5) returns PLAYER_STOPPED.
     */
    public static PlayerState valueOf(int value) {
        switch (value) {
            case 0:
                return PLAYER_PLAYING;

            case 1:
                return PLAYER_STOPPED;

            case 2:
                return PLAYER_PREPARING;
        }
        return PLAYER_STOPPED;
    }

    public int getValue() {
        return value;
    }
}
