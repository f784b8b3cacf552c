/*
 * Names the two ad providers. getValueOf matches "FAN" in any letter case and falls back to ADMOB
 * for every other string.
 */
package com.zalvizo.animemusic.interfaces;

public enum AdvertisementType {

    ADMOB("admob"),
    FAN("FAN");

    private String value;

    AdvertisementType(String value) {
        this.value = value;
    }

    public static AdvertisementType getValueOf(String type) {
        if(type.equalsIgnoreCase("FAN")){
            return FAN;
        }
        return ADMOB;
    }


    public String getValue() {
        return value;
    }
}
