/*
 * Base for native formats, tracking whether setUp has run and whether an ad has loaded. Subclasses
 * implement setUp to start loading and inflate to bind the loaded ad into a view.
 */
package com.zalvizo.animemusic.utils.ads.format;

import android.content.Context;
import android.view.View;

public abstract class Native extends BaseFormat {
    protected boolean isSetUp = false;
    /**
     * Only NativeAdvanced sets this field; the other two subclasses override isLoaded to ask their
     * SDK instead.
     */
    protected boolean isLoaded = false;

    public Native(Context context) {
        super(context);
    }

    public boolean isSetUp() {
        return isSetUp;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public abstract void inflate(View view);
    public abstract void setUp();
}
