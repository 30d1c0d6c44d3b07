package com.nornera.android.core.util;

import android.os.SystemClock;

/**
 * Measures the time since it was created.
 */
public class Stopwatch
{
    /**
     * Read at construction. elapsedRealtime keeps counting through deep sleep and ignores
     * wall-clock changes, so the difference never goes backwards.
     */
    private final long start = SystemClock.elapsedRealtime();

    public long elapsedMillis()
    {
        return SystemClock.elapsedRealtime() - start;
    }
}
