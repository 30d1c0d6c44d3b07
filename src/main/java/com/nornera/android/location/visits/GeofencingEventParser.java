/*
 * Registers and removes geofences through the Play services geofencing API in response to
 * GeofenceTask events from the shared dispatcher. start checks whether geofencing is enabled and,
 * if so, builds and blocking-connects a GoogleApiClient before it subscribes a listener that
 * routes type 1 tasks to addGeofences and type 2 tasks to removeGeofences. Adds are split into one
 * request per initial-trigger value, and every request uses the same PendingIntent, so a
 * remove-all through that intent covers all of them. Play services status callbacks are handed to
 * dispatcher.post, and the caller's callback then receives either a GeofenceSuccess or a
 * GeofenceError.
 */
package com.nornera.android.location.visits;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.CollectionUtils;
import com.nornera.android.core.util.InstanceRegistry;
import com.nornera.android.core.util.MapUtils;
import com.nornera.android.location.Callback;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.GeofenceError;
import com.nornera.android.location.LocationFeature;
import com.nornera.android.location.ModuleConfig;
import com.nornera.android.location.geofencing.GeofenceIntents;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingAvailability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GeofencingEventParser extends LocationFeature {

    private static final String TAG = LogTags.forClass(GeofencingEventParser.class);

    /**
     * ensureConnected blocks the calling thread for up to this long, which is 20,000 ms.
     */
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(20);

    /**
     * Created once in the constructor and shared by every add request and by remove-all, which
     * removes everything registered through it.
     */
    private final PendingIntent pendingIntent;
    private GoogleApiClient apiClient;
    private EventListener<GeofenceTask> listener;

    /**
     * Read only in start; while it is false, the listener drops tasks without notifying their
     * callbacks.
     */
    private boolean enabled;

    /**
     * A ContextualFactory registered in InstanceRegistry supplies the instance when present;
     * otherwise each call creates a new parser.
     */
    public static GeofencingEventParser getInstance(Context context, ModuleConfig config) {
        ContextualFactory factory = (ContextualFactory) InstanceRegistry.get(GeofencingEventParser.class);
        return factory == null ? new GeofencingEventParser(context, config) : (GeofencingEventParser) factory.create(context, config);
    }

    GeofencingEventParser(Context context, ModuleConfig moduleConfig) {
        super(moduleConfig);
        // CoreContext must be initialised before getContext is used to create the pending intent.
        CoreContext.init(context);

        pendingIntent = GeofenceIntents.createPendingIntent(CoreContext.getContext());

        listener = new EventListener<GeofenceTask>(this) {
            @Override
            public void onEvent(GeofenceTask event) {
                // Tasks with a type other than 1 or 2 fall through the switch and are ignored.
                if (enabled) {
                    switch (event.getType()) {
                        case 1: // add
                            addGeofences(event.getGeofences(), event.getCallback());
                            break;
                        case 2: // remove
                            removeGeofences(event.getGeofences(), event.getCallback());
                            break;
                    }
                }
            }
        };

    }

    @Override
    public void start() {
        super.start();

        // The client is built and connected before the subscription, so addGeofences cannot run
        // before apiClient exists.
        dispatcher.register(this);

        this.enabled = GeofencingAvailability.isEnabled(CoreContext.getContext());
        if (enabled) {
            buildClient();
            // A failed connect is not reported here; later operations retry it through
            // ensureConnected.
            ensureConnected();
        }

        dispatcher.subscribe(GeofenceTask.class, listener);
    }

    @Override
    public void update() {

    }

    @Override
    public void stop() {
        // apiClient is kept after disconnecting, so a later ensureConnected reconnects that same
        // client, while start builds a new one.
        disconnect();
        dispatcher.unsubscribe(GeofenceTask.class, listener);
        onStopped();
    }

    @Override
    public void reset() {
        // Passing a null collection removes every geofence registered through pendingIntent, and
        // no callback is notified.
        removeGeofences(null);
    }

    @VisibleForTesting
    public void removeGeofences(final Callback<GeofenceSuccess> callback) {
        removeGeofences(null, callback);
    }

    @VisibleForTesting
    public void removeGeofences(final Collection<Geofence> geofences, final Callback<GeofenceSuccess> callback) {
        if (GeofencingAvailability.isAvailable(CoreContext.getContext())) {
            if (geofences == null || !geofences.isEmpty()) { //only bother doing when needed
                if (ensureConnected()) {
                    final PendingResult<Status> result = buildRemoveIntent(geofences);
                    if (result != null) {
                        result.setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(@NonNull Result result) {
                                onStatus((Status) result);
                            }

                            public void onStatus(@NonNull final Status status) {
                                // The status is not handled directly in the Play services callback
                                // but passed to dispatcher.post for this feature.
                                dispatcher.post(GeofencingEventParser.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyRemoveResult(geofences, callback, status.isSuccess());
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } else {
            if (callback != null) {
                // Unavailability is reported as GeofenceError code 6, and only when a callback was
                // supplied.
                dispatcher.notifyError(GeofenceError.withCode(6), Collections.<Callback>singletonList(callback));
            }
        }
    }

    /**
     * A null collection selects removal by pending intent; otherwise the request ids taken from
     * the collection are removed.
     */
    private PendingResult<Status> buildRemoveIntent(@Nullable Collection<Geofence> geofences) {
        return geofences != null ?
                LocationServices.GeofencingApi.removeGeofences(apiClient, GeofenceUtils.getRequestIds(geofences)) :
                LocationServices.GeofencingApi.removeGeofences(apiClient, pendingIntent);
    }

    /**
     * An empty collection produces no requests, so waitForResults is skipped and the callback is
     * never called.
     */
    private void addGeofences(@NonNull final Collection<Geofence> geofences, final Callback<GeofenceSuccess> callback) {

        if (GeofencingAvailability.isAvailable(CoreContext.getContext())) {
            if (ensureConnected()) {
                Collection<PendingResult<Status>> results = addGeofencesBatched(geofences);
                if (!results.isEmpty()) {
                    waitForResults(geofences, callback, results);
                }
            }
        } else if (callback != null) {
            dispatcher.notifyError(GeofenceError.withCode(6), Collections.<Callback>singletonList(callback));
        }
    }

    /**
     * Groups geofences by initial trigger and sends one request per group, using that value as the
     * request's initial trigger.
     */
    private Collection<PendingResult<Status>> addGeofencesBatched(Collection<Geofence> geofences) {
        Collection<PendingResult<Status>> results = new ArrayList<>();
        SparseArray<List<com.google.android.gms.location.Geofence>> batches = new SparseArray<>();

        for (Geofence geofence : geofences) {
            // For example, initial triggers 1, 1 and 4 give two batches, with keys 1 and 4, and
            // therefore two requests.
            MapUtils.addToList(batches, geofence.getInitialTrigger(), buildGeofence(geofence));
        }

        // SparseArray returns its keys in ascending order, so requests go out sorted by initial
        // trigger.
        for (int i = 0; i < batches.size(); i++) {
            int key = batches.keyAt(i);
            CollectionUtils.add(results, requestAddGeofences(batches.get(key), key));
        }

        return results;
    }

    private void waitForResults(final Collection<Geofence> geofences, final Callback<GeofenceSuccess> callback, Collection<PendingResult<Status>> results) {

        // A one-element array serves as a mutable counter shared by the anonymous callbacks, and
        // it is changed only inside the posted runnables. With three requests that all succeed,
        // the counter goes 2, 1, 0 and success is reported once at 0. If the second request fails,
        // the counter is forced to 0 and failure is reported; the third result then drives it to
        // -1 and is ignored. The callback is therefore notified at most once.
        final int[] remaining = {results.size()};

        for (PendingResult<Status> result : results) {
            result.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(@NonNull Result result) {
                    onStatus((Status) result);
                }

                public void onStatus(@NonNull final Status status) {
                    dispatcher.post(GeofencingEventParser.this, new Runnable() {
                        @Override
                        public void run() {
                            remaining[0]--;
                            // A negative count means the outcome has already been reported, so
                            // later results are ignored.
                            if (remaining[0] >= 0) {
                                if (!status.isSuccess()) {
                                    remaining[0] = 0;
                                    notifyAddResult(geofences, callback, status.isSuccess());
                                } else {
                                    if (remaining[0] == 0)
                                        notifyAddResult(geofences, callback, status.isSuccess());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * On success, the collection that was passed in is echoed back, which is null for remove-all.
     * A null callback means nothing is reported.
     */
    private void notifyRemoveResult(Collection<Geofence> geofences, Callback<GeofenceSuccess> callback, boolean success) {
        if (callback != null) {
            if (success) {
                dispatcher.notifySuccess(new GeofenceSuccess(2, geofences), Collections.<Callback>singletonList(callback));
            } else {
                dispatcher.notifyError(GeofenceError.requestFailed(), Collections.<Callback>singletonList(callback));
            }
        }
    }

    /**
     * Reports the whole original collection, even though Play services handled it as several
     * batched requests.
     */
    private void notifyAddResult(Collection<Geofence> geofences, Callback<GeofenceSuccess> callback, boolean success) {
        if (callback != null) {
            if (success) {
                dispatcher.notifySuccess(new GeofenceSuccess(1, geofences), Collections.<Callback>singletonList(callback));
            } else {
                dispatcher.notifyError(GeofenceError.requestFailed(), Collections.<Callback>singletonList(callback));
            }
        }
    }

    /**
     * Returns false without trying to connect when the client was never built, which happens when
     * geofencing was disabled at start.
     */
    private boolean ensureConnected() {
        if (apiClient != null && !isConnected()) {
            apiClient.blockingConnect(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
        return isConnected();
    }

    /**
     * Protected so that subclasses can override how the connection state is decided.
     */
    @VisibleForTesting
    protected boolean isConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    /**
     * disconnect is called only while the client is connected or still connecting.
     */
    private void disconnect() {
        if (apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) {
            apiClient.disconnect();
        }
    }

    /**
     * Returns null for an empty list. The batches built in addGeofencesBatched are never empty,
     * because each key is created by adding a geofence.
     */
    private PendingResult<Status> requestAddGeofences(List<com.google.android.gms.location.Geofence> geofences, int initialTrigger) {
        PendingResult<Status> result = null;
        if (geofences.size() > 0) {
            GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                    .addGeofences(geofences)
                    .setInitialTrigger(initialTrigger)
                    .build();

            result = LocationServices.GeofencingApi.addGeofences(apiClient, geofencingRequest, pendingIntent);
        }

        return result;
    }

    /**
     * Optional attributes are copied only when they are non-null, and the circular region is set
     * only when latitude, longitude and radius are all present. The radius is narrowed from double
     * to float, and initialTrigger is applied per request instead.
     */
    private com.google.android.gms.location.Geofence buildGeofence(Geofence geofence) {
        com.google.android.gms.location.Geofence.Builder builder = new com.google.android.gms.location.Geofence.Builder()
                .setRequestId(geofence.getRequestId());

        if (geofence.getTransitionTypes() != null) {
            builder.setTransitionTypes(geofence.getTransitionTypes());
        }

        if (geofence.getLatitude() != null && geofence.getLongitude() != null && geofence.getRadius() != null) {
            builder.setCircularRegion(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius().floatValue());
        }

        if (geofence.getLoiteringDelay() != null) {
            builder.setLoiteringDelay(geofence.getLoiteringDelay());
        }

        // The expiration is stored as an absolute elapsedRealtime instant and converted here to a
        // remaining duration. For example, expiration 10,000,000 with now 9,400,000 gives 600,000
        // ms; an instant already past gives 0, so the geofence expires at once instead of never.
        if (geofence.getExpirationTime() != null) {
            builder.setExpirationDuration(Math.max(0, geofence.getExpirationTime() - SystemClock.elapsedRealtime()));
        }

        if (geofence.getNotificationResponsiveness() != null) {
            builder.setNotificationResponsiveness(geofence.getNotificationResponsiveness());
        }

        return builder.build();
    }

    /**
     * The listeners here do not act on connection events; each operation checks the state itself
     * through ensureConnected and isConnected.
     */
    private void buildClient() {

        GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

            }
        };

        GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {

            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        };

        apiClient = new GoogleApiClient.Builder(CoreContext.getContext())
                .addConnectionCallbacks(callbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Wraps GeofencingEvent.fromIntent to read the geofence event that Play services delivers
     * inside an intent.
     */
    public static GeofencingEvent getGeofencingEvent(Intent intent) {
        return GeofencingEvent.fromIntent(intent);
    }
}
