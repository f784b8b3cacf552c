/*
 * Repeat mode stored as an int: 0 is off, 1 repeats one song, 2 repeats all.
 */
package com.zalvizo.animemusic.interfaces;

public enum RepeatState {
    REPEAT_OFF(0),
    REPEAT_ONE(1),
    REPEAT_ALL(2);

    private int value = 0;

    RepeatState(int value) {
        this.value = value;
    }

    /**
     * Any other code maps to REPEAT_OFF, so an unknown stored value turns repeating off.
     */
    public static RepeatState valueOf(int value) {
        switch (value) {
            case 0:
                return REPEAT_OFF;

            case 1:
                return REPEAT_ONE;

            case 2:
                return REPEAT_ALL;
        }
        return REPEAT_OFF;
    }

    public int getValue() {
        return value;
    }
}
