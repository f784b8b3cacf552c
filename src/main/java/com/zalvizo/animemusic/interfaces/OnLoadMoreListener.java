/*
 * Single-method callback invoked to request loading more items.
 */
package com.zalvizo.animemusic.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
