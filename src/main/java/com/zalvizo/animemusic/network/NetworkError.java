/*
 * Checked Throwable that carries the failure a request reported as its cause.
 */
package com.zalvizo.animemusic.network;

public class NetworkError extends Throwable {
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
