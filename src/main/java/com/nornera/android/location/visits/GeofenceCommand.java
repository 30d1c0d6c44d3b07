package com.nornera.android.location.visits;

import com.nornera.android.location.Callback;
import com.nornera.android.location.Event;

import java.util.Collection;

/**
 * Wraps all necessary data to create, remove {@link Geofence}.
 *
 */
public class GeofenceCommand implements Event
{
    /**
     * 1 means add and 2 means remove; GeofenceModule ignores any other value.
     */
    private int type;
    private Callback<GeofenceUpdate> updateListener;
    /**
     * For type 2 a non-null trigger listener wins, and the geofences field is then ignored.
     */
    private Callback<GeofenceTrigger> triggerListener;
    private Collection<Geofence> geofences;

    /*
    Constructors
    */
    private GeofenceCommand(GeofenceCommandBuilder builder)
    {
        type = builder.type;
        updateListener = builder.updateListener;
        triggerListener = builder.triggerListener;
        geofences = builder.geofences;
    }

    /*
    Getters
    */
    /**
     * @return the listener of type {@link Callback} for  {@link Geofence} events
     */
    public Callback<GeofenceTrigger> getTriggerListener()
    {
        return triggerListener;
    }


    /**
     * @return the callback of {@link Callback} type for removal/start of {@link Geofence}
     */
    public Callback<GeofenceUpdate> getUpdateListener()
    {
        return updateListener;
    }


    /**
     * @return the {@link Collection} of {@link Geofence} the command applies to.
     */
    public Collection<Geofence> getGeofences()
    {
        return geofences;
    }

    /**
     * @return the type of geofence action, 1 to add or 2 to remove.
     */
    public int getType()
    {
        return type;
    }

    /*
    Builder
    */
    public static class GeofenceCommandBuilder
    {
        private int type;
        private Callback<GeofenceUpdate> updateListener;
        private Callback<GeofenceTrigger> triggerListener;
        private Collection<Geofence> geofences;

        /**
         * Nothing is validated here; a type 1 command needs a non-null trigger listener, because
         * addGeofences reads its owner.
         */
        public GeofenceCommand build()
        {
            return new GeofenceCommand(this);
        }

        public GeofenceCommandBuilder setType(int type)
        {
            this.type = type;
            return this;
        }

        public GeofenceCommandBuilder setUpdateListener(Callback<GeofenceUpdate> updateListener)
        {
            this.updateListener = updateListener;
            return this;
        }

        public GeofenceCommandBuilder setTriggerListener(Callback<GeofenceTrigger> triggerListener)
        {
            this.triggerListener = triggerListener;
            return this;
        }

        public GeofenceCommandBuilder setGeofences(Collection<Geofence> geofences)
        {
            this.geofences = geofences;
            return this;
        }

    }

}
