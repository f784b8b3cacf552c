/*
 * Shuffle mode stored as an int code, 0 for off and 1 for on.
 */
package com.zalvizo.animemusic.interfaces;

public enum ShuffleState {
    SHUFFLE_OFF(0),
    SHUFFLE_ON(1);

    private int value = 0;

    ShuffleState(int value) {
        this.value = value;
    }

    /**
     * Unrecognised codes resolve to SHUFFLE_OFF; for example, valueOf(2) returns SHUFFLE_OFF.
     */
    public static ShuffleState valueOf(int value) {
        switch (value) {
            case 0:
                return SHUFFLE_OFF;

            case 1:
                return SHUFFLE_ON;
        }
        return SHUFFLE_OFF;
    }

    public int getValue() {
        return value;
    }
}
