package com.nornera.android.core.util;

/**
 * The core's shared helpers for the other modules: the image memory cache.
 */
public interface Utilities extends SharedImageCache
{
}
