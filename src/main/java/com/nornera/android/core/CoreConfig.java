package com.nornera.android.core;

/**
 * Process-wide switches of the SDK: logging and debug.
 */
public final class CoreConfig
{
    /**
     * Set to true only for development builds.
     */
    private static final boolean DEBUG = false;
    /**
     * Volatile, so a change made on one thread is seen on all others.
     */
    private static volatile boolean loggingEnabled;

    private CoreConfig() {}

    public static boolean isLoggingEnabled()
    {
        // When DEBUG is true, logging stays on whatever the setter was given.
        return DEBUG || loggingEnabled;
    }

    public static void setLoggingEnabled(boolean enabled) { loggingEnabled = enabled; }

    public static boolean isDebugEnabled()
    {
        return DEBUG;
    }

    public enum LogLevel
    {
        ERROR
    }
}
