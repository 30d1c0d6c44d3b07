package com.nornera.android.location.visits;

import com.nornera.android.location.Event;

import java.util.Collection;

/**
 * Result of a geofence add or remove operation.
 *
 */
public class GeofenceUpdate implements Event
{
    /**
     * 1 reports added geofences and 2 reports removed ones, matching the values used by
     * GeofenceModule.
     */
    private int type;
    private Collection<Geofence> geofences;

    /*
    Constructors
    */

    public GeofenceUpdate(int type, Collection<Geofence> geofences)
    {
        this.type = type;
        this.geofences = geofences;
    }


    /*
    Getters
    */

    /**
     * @return 1 when the geofences were added, 2 when they were removed.
     */
    public int getType()
    {
        return type;
    }

    /**
     * @return the {@link Collection} of {@link Geofence} affected by the operation.
     */
    public Collection<Geofence> getGeofences()
    {
        return geofences;
    }
}
