package com.nornera.android.core.log;

import android.util.Log;

/**
 * Messages meant for the developer who integrates the SDK; always written under one tag.
 */
public final class DevLogger
{
    /**
     * Written whatever CoreConfig says, unlike LogTags, so the integrating developer always sees
     * these.
     */
    private static final String TAG = "NorneRa";

    private DevLogger() {}

    public static void i(String message)
    {
        Log.i(TAG, message);
    }

    public static void w(String message)
    {
        Log.w(TAG, message);
    }

    public static void e(String message)
    {
        Log.e(TAG, message);
    }
}
