/*
 * Holds what every ad format shares: the Context, the ad unit id and four optional Callable hooks
 * for the closed, opened, loaded and error events. Hooks may stay null. Every caller in this code
 * checks for null, ignores the returned value and prints any exception the hook throws.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;

import java.util.concurrent.Callable;

public abstract class BaseFormat {
    protected Context context;
    protected String adUnit;

    protected Callable onClosed;
    protected Callable onOpened;
    protected Callable onLoaded;
    /**
     * In this code only the native formats fire this hook; the AdMob listeners never call it.
     */
    protected Callable onError;

    public BaseFormat(Context context) {
        this.context = context;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public Callable getOnClosed() {
        return onClosed;
    }

    public Callable getOnOpened() {
        return onOpened;
    }

    public Callable getOnLoaded() {
        return onLoaded;
    }

    public Callable getOnError() {
        return onError;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public void setOnClosed(Callable onClosed) {
        this.onClosed = onClosed;
    }

    public void setOnOpened(Callable onOpened) {
        this.onOpened = onOpened;
    }

    public void setOnLoaded(Callable onLoaded) {
        this.onLoaded = onLoaded;
    }

    public void setOnError(Callable onError) {
        this.onError = onError;
    }

    public Context getContext() {
        return context;
    }
}
