/*
 * Event asking the parser to add (type 1) or remove (type 2) the given geofences, carrying the
 * callback that receives the outcome.
 */
package com.nornera.android.location.visits;

import com.nornera.android.location.Callback;
import com.nornera.android.location.Event;

import java.util.Collection;

public class GeofenceTask implements Event {

    private int type;
    private Collection<Geofence> geofences;
    private Callback<GeofenceSuccess> callback;

    public GeofenceTask(int type, Collection<Geofence> geofences, Callback<GeofenceSuccess> callback) {
        this.type = type;
        this.callback = callback;
        this.geofences = geofences;
    }

    public Callback<GeofenceSuccess> getCallback() {
        return callback;
    }

    public Collection<Geofence> getGeofences() {
        return geofences;
    }

    /**
     * The parser's listener acts only on types 1 and 2 and ignores any other value.
     */
    public int getType() {
        return type;
    }
}
