package com.nornera.android.core.log;

import android.util.Log;

import com.nornera.android.core.CoreConfig;

/**
 * Builds the SDK's log tags and writes the SDK's own warnings and errors when logging is enabled.
 */
public final class LogTags
{
    private static final String PREFIX = "NorneRa-";

    // Android rejects tags longer than 23 characters on older versions.
    private static final int MAX_TAG_LENGTH = 23;

    private LogTags() {}

    public static String getTag(Class<?> cls)
    {
        return getTag(cls.getSimpleName());
    }

    public static String getTag(String name)
    {
        String tag = PREFIX + name;
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    /**
     * Nothing is written unless logging is enabled.
     */
    public static void warn(String tag, String message)
    {
        if (CoreConfig.isLoggingEnabled())
        {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable)
    {
        if (CoreConfig.isLoggingEnabled())
        {
            Log.e(tag, message, throwable);
        }
    }
}
