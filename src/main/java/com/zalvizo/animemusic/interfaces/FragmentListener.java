/*
 * Single-method callback that reports a back action to its implementer.
 */
package com.zalvizo.animemusic.interfaces;

public interface FragmentListener {
    void onBack();
}
