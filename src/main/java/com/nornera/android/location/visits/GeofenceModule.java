/*
 * Turns geofence commands arriving on the event bus into platform tasks, and routes geofence
 * transition broadcasts back to the callbacks that asked for them. A GeofenceCommand of type 1
 * saves its geofences to GeofenceStorage, tagged with the class name of the trigger callback's
 * owner, and then posts a type 1 GeofenceTask. Type 2 posts a removal task, either for the given
 * geofences or for every row stored under a trigger callback's owner name. The task callbacks
 * report GeofenceUpdate results and keep storage in step with them. Incoming broadcasts are parsed
 * into a GeofencingEvent, whose ids are grouped by stored owner name and delivered to the matching
 * callbacks in the listener set, followed by one bus-wide trigger. Nothing is handled until start
 * has run and found geofencing enabled.
 */
package com.nornera.android.location.visits;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.GeofencingEvent;
import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.InstanceRegistry;
import com.nornera.android.location.ActionEvent;
import com.nornera.android.location.Callback;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.GeofenceError;
import com.nornera.android.location.LocationFeature;
import com.nornera.android.location.ModuleConfig;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingAvailability;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Main module that handles {@link Geofence} related operations.
 *
 */
public class GeofenceModule extends LocationFeature
{
    private static final String LOG_TAG = LogTags.forClass(GeofenceModule.class);

    /**
     * Subscribed in start and unsubscribed in stop; both listeners check geofencingAvailable on
     * every event, so they drop events while it is false.
     */
    private EventListener<ActionEvent> locationListener;
    private EventListener<GeofenceCommand> commandListener;

    /**
     * Shared storage; the module itself is handed to it as its Thread.UncaughtExceptionHandler.
     */
    @VisibleForTesting
    GeofenceStorage geofenceStorage;

    /**
     * Trigger callbacks, kept in registration order. onGeofencingEvent matches each one's owner
     * class name against the names stored with the rows, so two callbacks whose owners share a
     * class both receive that class's geofences.
     */
    private Collection<Callback<GeofenceTrigger>> listeners;

    /**
     * Stays false until start assigns it, so any event that reaches a listener earlier is ignored
     * rather than queued.
     */
    private boolean geofencingAvailable;

    /*
    Constructor
    */

    @VisibleForTesting
    protected GeofenceModule(Context context, ModuleConfig config)
    {
        super(config);

        // Must come before the storage is built, because the storage is created from
        // CoreContext.getContext() rather than from the context passed in.
        CoreContext.initialize(context);

        geofenceStorage = GeofenceStorage.getInstance(CoreContext.getContext(), this);

        listeners = new LinkedHashSet<>();

        /*
        Listeners
        */
        locationListener = new EventListener<ActionEvent>(this)
        {
            @Override
            public void onEvent(ActionEvent event)
            {
                if(geofencingAvailable)
                {
                    onBroadcast(event.getAction(), event.getExtras());
                }
            }
        };

        commandListener = new EventListener<GeofenceCommand>(this)
        {
            @Override
            public void onEvent(GeofenceCommand event)
            {
                if(geofencingAvailable)
                {
                    // A type other than 1 or 2 matches no case and the command has no effect.
                    switch(event.getType())
                    {
                        // Add geofences
                        case 1:
                            addGeofences(event.getGeofences(), event.getUpdateListener(),
                                    event.getTriggerListener());
                            break;
                        // Remove geofences
                        case 2:
                            // A non-null trigger listener selects removal by owner: the command's
                            // geofence list is ignored, and every row stored under that owner's
                            // class name is removed instead.
                            if(event.getTriggerListener() != null)
                            {
                                stopGeofences(event.getUpdateListener(), event.getTriggerListener());
                            }
                            else
                            {
                                removeGeofences(event.getGeofences(), event.getUpdateListener());
                            }
                            break;
                    }

                }
            }
        };

    }

    /*
    Module
    */

    @Override
    public void start()
    {
        super.start();

        eventBus.register(this);

        // Register events
        eventBus.addListener(ActionEvent.class, locationListener);
        eventBus.addListener(GeofenceCommand.class, commandListener);

        // On the first start this is read after both listeners are added, so an event arriving in
        // between still sees false and is ignored.
        geofencingAvailable = checkGeofencingSupport();
    }

    @Override
    public void pause()
    {}

    /**
     * Rows are saved before the platform task runs, and onAddFailed deletes them again if the
     * task fails, so storage follows the requested state.
     */
    @VisibleForTesting
    protected void addGeofences(final Collection<Geofence> geofences,
                   Callback<GeofenceUpdate> updateListener,
                   @NonNull Callback<GeofenceTrigger> triggerListener)
    {
        // isServiceAvailable is checked on every add, separately from the enabled check made once
        // in start. When it fails, the update listener gets the default error and stored rows with
        // these ids are deleted.
        if(isServiceAvailable())
        {
            if(geofences != null)
            {
                // The owner's class name is the key that stopGeofences and onGeofencingEvent later
                // use to find these rows. triggerListener must be non-null here, or getOwner
                // throws.
                geofenceStorage.saveGeofences(geofences, triggerListener.getOwner().getClass().getName());

                Callback<GeofenceSuccess> successCallback = new Callback<GeofenceSuccess>(this)
                {
                    @Override
                    public void onSuccess(GeofenceSuccess data)
                    {
                        notifyGeofencesAdded(geofences, updateListener);
                    }

                    @Override
                    public void onError(GeofenceError error)
                    {
                        onAddFailed(geofences, updateListener);
                    }
                };

                //Create and execute geofence task
                GeofenceTask geofenceTask = new GeofenceTask(
                        1, geofences, successCallback);

                eventBus.post(geofenceTask);
            }

            // Add listeners to internal set for identifying which listener is triggered on Geofence;
            // a listener added again is kept once
            listeners.add(triggerListener);
        }
        else// Notify result failed
        {
            onAddFailed(geofences, updateListener);
        }
    }

    @VisibleForTesting
    void removeGeofences(
            Collection<Geofence> geofencesToRemove, Callback<GeofenceUpdate> updateListener)
    {
        GeofenceTask geofenceTask = createRemoveTask(geofencesToRemove, updateListener);

        eventBus.post(geofenceTask);
    }

    @VisibleForTesting
    void stopGeofences(
            Callback<GeofenceUpdate> updateListener, Callback<GeofenceTrigger> triggerListener)
    {
        // The lookup is by class name, so geofences added by any callback whose owner has the same
        // class are removed as well.
        String listenerName = triggerListener.getOwner().getClass().getName();
        Collection<Geofence> geofences = geofenceStorage.getGeofencesForListener(listenerName);
        GeofenceTask geofenceTask = createRemoveTask(geofences, updateListener);
        // The callback leaves the set at once, before the task reports back, so it gets no further
        // per-listener triggers even if the removal fails; only the storage rows wait for success.
        listeners.remove(triggerListener);

        eventBus.post(geofenceTask);
    }

    @Override
    public void stop()
    {
        // Storage rows are left in place, so restore can register them again later.
        listeners.clear();

        eventBus.removeListener(ActionEvent.class, locationListener);
        eventBus.removeListener(GeofenceCommand.class, commandListener);

        unregister();
    }

    @Override
    public void restore()
    {
        // Registers all stored geofences again through the type 1 task path; their rows stay in
        // storage.
        restoreGeofences();
    }

    @VisibleForTesting
    void onGeofencingEvent(GeofencingEvent geofencingEvent)
    {
        // Group received ids by their listener's name
        List<String> geofenceIds = GeofenceUtils
                .getRequestIds(geofencingEvent.getTriggeringGeofences());
        // An id with no stored row is left out of the map and reaches no per-listener callback;
        // getGeofencesByIds also finds no row for it, so it is missing from the global trigger
        // too.
        Map<String, Collection<String>> map = geofenceStorage
                .groupIdsByListener(geofenceIds);

        // Example: triggered ids a, b and c, with a and b stored under owner class Foo and c under
        // Bar. A callback owned by a Foo gets a trigger with a and b, and a callback owned by a
        // Baz gets nothing. c reaches no callback unless a Bar-owned one is registered, and the
        // global trigger carries all three.
        for(Callback<GeofenceTrigger> callback : listeners)
        {
            Collection<String> ids = map.get(callback.getOwner().getClass().getName());

            if(ids != null)
            {
                // Call listener for its geofences
                GeofenceTrigger trigger = new GeofenceTrigger(
                        geofencingEvent.getTriggeringLocation(),
                        geofencingEvent.getGeofenceTransition(),
                        geofenceStorage.getGeofencesByIds(ids));

                // Sent to this one callback only, with just its own group's geofences.
                eventBus.deliver(trigger, Collections.singletonList(callback));
            }
        }

        // Call global listeners with all geofences triggered
        GeofenceTrigger globalTrigger = new GeofenceTrigger(
                geofencingEvent.getTriggeringLocation(),
                geofencingEvent.getGeofenceTransition(),
                geofenceStorage.getGeofencesByIds(geofenceIds));
        // Posted once per event, even when no registered callback matched.
        eventBus.post(globalTrigger);
    }

    /**
     * Used both when the service is unavailable and when the add task reports an error. A null
     * update listener skips the error, and null geofences skip the delete.
     */
    private void onAddFailed(
            Collection<Geofence> geofences, Callback<GeofenceUpdate> updateListener)
    {
        if(updateListener != null)
        {
            eventBus.deliverError(GeofenceError.defaultError(),
                    Collections.singletonList(updateListener));
        }

        if(geofences != null)
        {
            geofenceStorage.removeGeofences(geofences);
        }
    }

    private void notifyGeofencesAdded(
            Collection<Geofence> geofences, Callback<GeofenceUpdate> updateListener)
    {
        if(updateListener != null)
        {
            GeofenceUpdate geofenceUpdate = new GeofenceUpdate(
                    1, geofences);
            eventBus.deliver(geofenceUpdate, Collections.singletonList(updateListener));
        }
    }

    /**
     * Rows are deleted only here, after the removal task succeeds; on error notifyError leaves
     * them, so storage still lists those geofences.
     */
    private void notifyGeofencesRemoved(
            Collection<Geofence> geofences,
            Callback<GeofenceUpdate> updateListener)
    {
        if(updateListener != null)
        {
            GeofenceUpdate deleted = new GeofenceUpdate(2, geofences);
            eventBus.deliver(deleted, Collections.singletonList(updateListener));
        }

        if(geofences != null)
        {
            geofenceStorage.removeGeofences(geofences);
        }
    }

    private void notifyError(Callback<GeofenceUpdate> listener)
    {
        if(listener != null)
        {
            eventBus.deliverError(GeofenceError.defaultError(),
                    Collections.singletonList(listener));
        }
    }

    /**
     * Shared by both remove paths. The callback captures the exact collection sent with the task,
     * so a success deletes the rows of those geofences.
     */
    private GeofenceTask createRemoveTask(
            final Collection<Geofence> geofences,
            final Callback<GeofenceUpdate> updateListener)
    {
        Callback<GeofenceSuccess> successCallback =
                new Callback<GeofenceSuccess>(this)
                {
                    @Override
                    public void onSuccess(GeofenceSuccess data)
                    {
                        notifyGeofencesRemoved(geofences, updateListener);
                    }

                    @Override
                    public void onError(GeofenceError error)
                    {
                        notifyError(updateListener);
                    }
                };

        return new GeofenceTask(2, geofences, successCallback);
    }

    private void restoreGeofences()
    {
        // Passes no callback, so neither success nor failure is reported and the outcome never
        // touches storage. An empty table gives an empty collection, because getAllGeofences does
        // not return null.
        eventBus.post(new GeofenceTask(1, geofenceStorage.getAllGeofences(), null));
    }

    /**
     * action must not be null, since a switch on a null String throws NullPointerException; any
     * action other than the single case is ignored.
     */
    private void onBroadcast(String action, Bundle extras)
    {
        switch(action)
        {
            case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
                // The action and extras are put back into an Intent because the parser reads the
                // GeofencingEvent from one. An event that reports an error is dropped without
                // notifying anyone.
                Intent intent = new Intent(action);
                intent.putExtras(extras);

                GeofencingEvent geofencingEvent = GeofencingEventParser.getGeofencingEvent(intent);

                if(!geofencingEvent.hasError())
                {
                    onGeofencingEvent(geofencingEvent);
                }
        }
    }

    /*
    Factory
    */

    public static GeofenceModule getInstance(Context context, ModuleConfig moduleConfig)
    {
        // A ContextualFactory registered for this class takes precedence; otherwise each call
        // builds a new module with the protected constructor.
        ContextualFactory factory = (ContextualFactory) InstanceRegistry.getFactory(GeofenceModule.class);

        return factory == null ?
            new GeofenceModule(context, moduleConfig) :
            (GeofenceModule)factory.create(context, moduleConfig);
    }

    /*
    Internal Utils
    */

    @VisibleForTesting
    boolean isServiceAvailable()
    {
        // Queried on every add, while checkGeofencingSupport below is read only once, in start,
        // and gates all event handling.
        return GeofencingAvailability.isAvailable(CoreContext.getContext());
    }

    @VisibleForTesting
    boolean checkGeofencingSupport()
    {
        return GeofencingAvailability.isEnabled(CoreContext.getContext());
    }
}
