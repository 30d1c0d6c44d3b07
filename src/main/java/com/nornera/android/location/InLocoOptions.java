/*
 * Holds the app's location SDK settings in one process-wide instance, created lazily by
 * getInstance. The app sets flags on it and passes it to InLoco.init, which reads the tracking and
 * logging flags.
 */
package com.nornera.android.location;

import android.content.Context;

/**
 * The app's settings for the location SDK, set before {@link InLoco#init(Context, InLocoOptions)}.
 * Location tracking is off until it is enabled.
 */
public final class InLocoOptions
{
    private static InLocoOptions instance;

    /**
     * False by default, so tracking stays off until the app enables it.
     */
    private boolean locationTrackingEnabled;
    private String locationKey;
    private boolean logEnabled;

    private InLocoOptions() {}

    /**
     * Synchronized so that concurrent first calls create a single instance. The context parameter
     * is not used.
     */
    public static synchronized InLocoOptions getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new InLocoOptions();
        }
        return instance;
    }

    public boolean isLocationTrackingEnabled()
    {
        return locationTrackingEnabled;
    }

    public void setLocationTrackingEnabled(boolean locationTrackingEnabled)
    {
        this.locationTrackingEnabled = locationTrackingEnabled;
    }

    public void setLocationKey(String locationKey)
    {
        this.locationKey = locationKey;
    }

    public boolean isLogEnabled()
    {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled)
    {
        this.logEnabled = logEnabled;
    }
}
