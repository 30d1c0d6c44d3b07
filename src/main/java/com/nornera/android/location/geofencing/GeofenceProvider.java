package com.nornera.android.location.geofencing;

/**
 * The location module's provider of geofences, held by the module.
 */
public interface GeofenceProvider
{
}
