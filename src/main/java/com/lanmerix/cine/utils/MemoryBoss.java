package com.lanmerix.cine.utils;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Frees the image memory cache when the system asks the app to trim its memory.
 */
public class MemoryBoss implements ComponentCallbacks2 {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onTrimMemory(int level) {
        // Any level from TRIM_MEMORY_UI_HIDDEN up clears the image cache. Nothing is cleared until
        // setContext has been called.
        if (level >= TRIM_MEMORY_UI_HIDDEN && context != null)
            com.bumptech.glide.Glide.get(context).clearMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        // Handled as the most severe trim level, so it also clears the cache.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
    }
}
