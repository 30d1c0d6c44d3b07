/*
 * Success event that carries the request kind and the geofences it covered; the parser uses type 1
 * for adds and 2 for removes, and passes a null collection for remove-all.
 */
package com.nornera.android.location.visits;

import com.nornera.android.location.Event;

import java.util.Collection;

public class GeofenceSuccess implements Event {

    private Collection<Geofence> geofences;

    private int type;

    public GeofenceSuccess(int type, Collection<Geofence> geofences){
        this.type = type;
        this.geofences = geofences;
    }

}
