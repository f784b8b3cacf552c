/*
 * Lists the tab kinds. The constants carry no codes, so only the constants themselves identify a
 * tab.
 */
package com.zalvizo.animemusic.interfaces;

public enum TabType {
    BEST,
    FEATURE,
    NON_FEATURE,
    RADIO,
    NEW_SONG,
    FAVORITE;
}
