package com.nornera.android.location.geofencing;

import android.content.Context;

import com.nornera.android.core.log.Logger;

/**
 * {@link GeofenceProvider} over the app's context and the core's logger.
 */
public class GeofenceProviderImpl implements GeofenceProvider
{
    private final Context context;
    private final Logger logger;

    public GeofenceProviderImpl(Context context, Logger logger)
    {
        // Stores both references as given; neither is checked for null.
        this.context = context;
        this.logger = logger;
    }
}
