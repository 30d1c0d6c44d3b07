package com.nornera.android.location;

/**
 * An error of a geofence operation, as handed to a {@link com.nornera.android.location.visits.LocationSettings}.
 */
public class GeofenceError
{
}
