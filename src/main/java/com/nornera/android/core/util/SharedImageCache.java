package com.nornera.android.core.util;

/**
 * The cache of downloaded images that the ads share (the core's Utilities).
 */
public interface SharedImageCache extends ImageCache
{
}
