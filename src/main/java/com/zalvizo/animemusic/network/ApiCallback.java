/*
 * Receives one request's outcome: the parsed result or the wrapped failure.
 */
package com.zalvizo.animemusic.network;

public interface ApiCallback<T> {
    void onSuccess(T result);

    void onError(NetworkError networkError);
}
