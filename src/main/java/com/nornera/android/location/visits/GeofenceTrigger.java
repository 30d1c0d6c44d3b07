/*
 * Immutable event describing one geofencing transition: the location that caused it, the
 * transition code and the geofences involved. GeofenceModule builds one for each matching listener
 * group and one holding every triggered geofence. Equality compares all three fields by value, and
 * two nulls count as equal.
 */
package com.nornera.android.location.visits;

import android.location.Location;

import com.nornera.android.location.Event;

import java.util.Collection;

/**
 * Data structure for Geofencing events.
 *
 */
public class GeofenceTrigger implements Event
{
    private int transition;
    private Location location;
    private Collection<Geofence> geofences;

    /*
    Constructors
    */

    public GeofenceTrigger(Location location, int transition,
                           Collection<Geofence> geofences)
    {
        this.transition = transition;
        this.location = location;
        this.geofences = geofences;
    }

    /*
    Getters
    */

    /**
     * @return The transition of the geofencing event.
     */
    public int getTransition()
    {
        return transition;
    }

    /**
     * @return The {@link Location} that triggered the  {@link Geofence} event.
     */
    public Location getLocation()
    {
        return location;
    }

    /**
     * @return the {@link Collection} of {@link Geofence} that were triggered.
     */
    public Collection<Geofence> getGeofences()
    {
        return geofences;
    }

    /*
    Implementations
    */

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        GeofenceTrigger that = (GeofenceTrigger)o;

        if(transition != that.transition)
        {
            return false;
        }
        // Location and collection equality are left to those classes' own equals methods.
        if(location != null ? !location.equals(that.location) : that.location != null)
        {
            return false;
        }
        return !(geofences != null ?
                !geofences.equals(that.geofences) :
                that.geofences != null);

    }

    @Override
    public int hashCode()
    {
        // Standard 31-multiplier combination in which null fields count as 0. For transition 1
        // with a null location and null geofences, the result is 31 * (31 * 1 + 0) + 0 = 961.
        int result = transition;
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (geofences != null ? geofences.hashCode() : 0);
        return result;
    }
}
