package com.nornera.android.core.profile;

import android.content.Context;

/**
 * The core's profile service for the application's context.
 */
public class DefaultProfileManager implements ProfileManager
{
    private final Context context;

    public DefaultProfileManager(Context context)
    {
        // Keeps the application context, so a passed activity is not held.
        this.context = context.getApplicationContext();
    }
}
