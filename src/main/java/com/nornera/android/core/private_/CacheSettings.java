/*
 * Immutable settings that pair a cache mode with the cache and key a request would use.
 */
package com.nornera.android.core.private_;

/**
 * How a request uses the response cache. Requests start with caching disabled.
 */
public class CacheSettings
{
    public enum CacheMode
    {
        DEFAULT, DISABLED
    }

    private final CacheMode mode;
    private final KeyValueCache cache;
    private final String key;

    public CacheSettings(CacheMode mode, KeyValueCache cache, String key)
    {
        this.mode = mode;
        this.cache = cache;
        this.key = key;
    }

    public static CacheSettings createDefault()
    {
        // Disabled, with no cache or key, so isEnabled is false.
        return new CacheSettings(CacheMode.DISABLED, null, null);
    }

    public CacheMode getMode()
    {
        return mode;
    }

    public KeyValueCache getCache()
    {
        return cache;
    }

    public boolean isEnabled()
    {
        // Both a non-disabled mode and a cache are required; DEFAULT with a null cache still
        // counts as disabled.
        return mode != CacheMode.DISABLED && cache != null;
    }

    public String getKey()
    {
        return key;
    }
}
