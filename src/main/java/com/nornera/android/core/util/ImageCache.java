package com.nornera.android.core.util;

import android.graphics.Bitmap;

/**
 * An in-memory cache of bitmaps by key (e.g. their url).
 */
public interface ImageCache
{
    Bitmap put(String key, Bitmap bitmap);

    Bitmap get(String key);

    void clear();

    /**
     * Sets the share of the app's memory the cache may use.
     */
    void setMemoryPercent(int percent);
}
