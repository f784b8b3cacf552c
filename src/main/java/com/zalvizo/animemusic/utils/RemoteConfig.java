/*
 * Holds two string key names for access token entries, one of them marked V2.
 */
package com.zalvizo.animemusic.utils;

public class RemoteConfig {
    //Access token
    public static final String ACCESS_TOKEN      = "accessToken";
    public static final String ACCESS_TOKEN_V2   = "accessTokenV2";
}
