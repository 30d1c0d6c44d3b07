/*
 * Collects location data for the module. start registers for passive updates, and those updates,
 * like the receiver's refreshes, end in onLocationUpdate, which keeps only the latest location.
 * The setters store the latest network request, geofence error, Wi-Fi scan, battery, visit and
 * connection data. The class also keeps a map of geofence expirations and a growing list of mobile
 * networks. A Builder supplies its collaborators, and start and stop toggle the registration under
 * the instance's lock.
 */
package com.nornera.android.location.visits;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.NetworkRequestInfo;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.profile.ProfileStore;
import com.nornera.android.location.GeofenceError;
import com.nornera.android.location.receiver.LocationBroadcastReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The location module's {@link LocationSettings}: once started, it takes the locations that the
 * device finds (passive updates, when the app holds the location permission) and those that the
 * location receiver hands it, and keeps the latest one with the data it is given.
 */
public class AnalyticsEventReporter implements LocationSettings, LocationListener
{
    private final Context context;
    private final ConnectivityMonitor connectivityMonitor;
    private final Logger logger;
    private final Clock clock;
    private final RequestSigner requestSigner;
    private final ProfileStore profileStore;

    /**
     * Guards start and stop, so updates are registered at most once and removed only when they
     * were registered.
     */
    private boolean started;
    /**
     * Replaced on each update, so no history is kept.
     */
    private Location lastLocation;
    private NetworkRequestInfo networkRequestInfo;
    private GeofenceError geofenceError;
    private WifiScanResult wifiScanResult;
    private BatteryEvent batteryEvent;
    private VisitResult visitResult;
    private NetworkConnectionEvent networkConnectionEvent;
    /**
     * Maps a geofence request id to its expiration. Setting the same id again overwrites the old
     * value.
     */
    private final Map<String, Long> expirations = new HashMap<>();
    /**
     * Each addMobileNetworks call appends to this list, and duplicates are kept.
     */
    private final List<MobileNetworkInfo> mobileNetworks = new ArrayList<>();

    private AnalyticsEventReporter(Builder builder)
    {
        context = builder.context;
        connectivityMonitor = builder.connectivityMonitor;
        logger = builder.logger;
        clock = builder.clock;
        requestSigner = builder.requestSigner;
        profileStore = builder.profileStore;
    }

    @Override
    public synchronized void start()
    {
        // Without a location permission, start does nothing and started stays false, so a later
        // call can start once permission is granted.
        if (!started && LocationBroadcastReceiver.hasLocationPermission(context))
        {
            started = true;
            // The passive provider with 0 ms and 0 m thresholds receives every fix that other
            // requests produce, without requesting fixes itself. The main looper delivers
            // onLocationChanged on the UI thread.
            getLocationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
        }
    }

    @Override
    public synchronized void stop()
    {
        if (started)
        {
            started = false;
            // Removes the registration made in start.
            getLocationManager().removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Passive fixes take the same path as the receiver's refreshes and are marked as not
        // cached.
        onLocationUpdate(location, false);
    }

    @Override
    public synchronized void onLocationUpdate(Location location, boolean isCached)
    {
        // The isCached flag is not stored.
        lastLocation = location;
    }

    @Override
    public void setNetworkRequestInfo(NetworkRequestInfo networkRequestInfo)
    {
        this.networkRequestInfo = networkRequestInfo;
    }

    @Override
    public void setGeofenceError(GeofenceError geofenceError)
    {
        this.geofenceError = geofenceError;
    }

    @Override
    public void setWifiScanResult(WifiScanResult wifiScanResult)
    {
        this.wifiScanResult = wifiScanResult;
    }

    @Override
    public void setBatteryEvent(BatteryEvent batteryEvent)
    {
        this.batteryEvent = batteryEvent;
    }

    @Override
    public void setVisitResult(VisitResult visitResult)
    {
        this.visitResult = visitResult;
    }

    @Override
    public void setNetworkConnectionEvent(NetworkConnectionEvent networkConnectionEvent)
    {
        this.networkConnectionEvent = networkConnectionEvent;
    }

    @Override
    public synchronized void removeGeofence(String requestId)
    {
        // Unknown ids are ignored.
        expirations.remove(requestId);
    }

    @Override
    public synchronized void setExpiration(String requestId, long expiration)
    {
        expirations.put(requestId, expiration);
    }

    @Override
    public synchronized void addMobileNetworks(Collection<MobileNetworkInfo> mobileNetworks)
    {
        // The elements are copied in, so later changes to the caller's collection do not reach
        // this list. A null collection throws.
        this.mobileNetworks.addAll(mobileNetworks);
    }

    private LocationManager getLocationManager()
    {
        // The service is looked up on each call instead of being kept in a field.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Unset fields stay null, and build does no checks, so the context must be set before start or
     * stop is called.
     */
    public static class Builder
    {
        private Context context;
        private ConnectivityMonitor connectivityMonitor;
        private Logger logger;
        private Clock clock;
        private RequestSigner requestSigner;
        private ProfileStore profileStore;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setConnectivityMonitor(ConnectivityMonitor connectivityMonitor)
        {
            this.connectivityMonitor = connectivityMonitor;
            return this;
        }

        public Builder setLogger(Logger logger)
        {
            this.logger = logger;
            return this;
        }

        public Builder setClock(Clock clock)
        {
            this.clock = clock;
            return this;
        }

        public Builder setRequestSigner(RequestSigner requestSigner)
        {
            this.requestSigner = requestSigner;
            return this;
        }

        public Builder setProfileStore(ProfileStore profileStore)
        {
            this.profileStore = profileStore;
            return this;
        }

        public AnalyticsEventReporter build()
        {
            return new AnalyticsEventReporter(this);
        }
    }
}
