/*
 * Creates one instance of each location collaborator at construction, wiring each from the given
 * Context and from the logger, clock, request signer, profile store, permissions manager and task
 * scheduler taken from the core services. Each getter returns the stored instance, so all callers
 * share one object per collaborator. No field is rebuilt or reassigned after the constructor
 * finishes.
 */
package com.nornera.android.location.visits;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.CoreServices;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.profile.ProfileStore;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationProvider;
import com.nornera.android.location.LocationProviderImpl;
import com.nornera.android.location.geofencing.GeofenceProvider;
import com.nornera.android.location.geofencing.GeofenceProviderImpl;

public final class LocationModuleImpl implements LocationModule
{

    /**
     * Kept so that LocationModuleLocator can reach the core services through the module; the
     * constructor derives every other field from these services and the Context.
     */
    private CoreServices coreComponents;
    private LocationSettings locationSettings;
    private ConnectivityMonitor connectivityMonitor;
    private WifiStateProvider wifiStateProvider;
    private LocationProvider locationProvider;
    private GeofenceProvider geofenceProvider;
    private LocationTracker locationTracker;
    private PhoneStateProvider phoneStateProvider;

    /**
     * Builds every collaborator eagerly from the core services. The ConnectivityMonitor is created
     * first because the LocationSettings builder needs it.
     */
    public LocationModuleImpl(Context context, InLocoOptions options, CoreServices coreComponents)
    {
        this.coreComponents = coreComponents;
        // Each core dependency is pulled once up front, and every one of these calls dereferences
        // coreComponents, so a null argument fails before any collaborator is built.
        Logger logger = coreComponents.getLogger();
        Clock clock = coreComponents.getClock();
        RequestSigner requestSigner = coreComponents.getRequestSigner();
        ProfileStore profileStore = coreComponents.getProfile();
        PermissionsManager permissionsManager = coreComponents.getPermissions();
        TaskScheduler taskScheduler = coreComponents.getTaskScheduler();

        this.connectivityMonitor = new ConnectivityMonitorImpl(context, logger, clock, requestSigner);
        // The LocationSettings object comes from the builder nested in AnalyticsEventReporter, not
        // from a class named after LocationSettings, and it is the only collaborator here that
        // receives the profile store.
        this.locationSettings = new AnalyticsEventReporter.Builder()
                .setContext(context)
                .setConnectivityMonitor(connectivityMonitor)
                .setLogger(logger)
                .setClock(clock)
                .setRequestSigner(requestSigner)
                .setProfileStore(profileStore)
                .build();
        // None of the remaining collaborators takes another as an argument; only the tracker
        // receives the permissions manager and only the phone-state provider receives the task
        // scheduler.
        this.wifiStateProvider = new WifiManagerAdapter(context);
        this.locationProvider = new LocationProviderImpl(context, requestSigner, logger);
        this.geofenceProvider = new GeofenceProviderImpl(context, logger);
        // Constructing the tracker also initializes CoreContext and starts its worker thread, so
        // building this module has those side effects.
        this.locationTracker = new LocationTrackerImpl(context, logger, permissionsManager);
        this.phoneStateProvider = new PhoneStateProviderImpl(context, taskScheduler);
    }

    @Override
    public CoreServices getCoreComponents()
    {
        return coreComponents;
    }

    @Override
    public LocationSettings getLocationSettings()
    {
        return locationSettings;
    }

    @Override
    public ConnectivityMonitor getConnectivityMonitor()
    {
        return connectivityMonitor;
    }

    @Override
    public WifiStateProvider getWifiStateProvider()
    {
        return wifiStateProvider;
    }

    @Override
    public LocationProvider getLocationProvider()
    {
        return locationProvider;
    }

    @Override
    public GeofenceProvider getGeofenceProvider()
    {
        return geofenceProvider;
    }

    @Override
    public LocationTracker getLocationTracker()
    {
        return locationTracker;
    }

    @Override
    public PhoneStateProvider getPhoneStateProvider()
    {
        return phoneStateProvider;
    }
}
