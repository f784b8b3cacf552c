/*
 * Has no state or behavior; AdManager only constructs it lazily through getFAN.
 */
package com.zalvizo.animemusic.utils.ads;

public class FAN {
    public FAN() {
    }
}
