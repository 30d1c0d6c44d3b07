/*
 * Declares the location services that a module exposes as one registrable Service. Each service
 * has its own getter, and the module also exposes the core services it was given.
 */
package com.nornera.android.location.visits;

import com.nornera.android.core.private_.CoreServices;
import com.nornera.android.core.private_.Service;
import com.nornera.android.location.LocationProvider;
import com.nornera.android.location.geofencing.GeofenceProvider;

public interface LocationModule extends Service
{
    CoreServices getCoreComponents();
    LocationSettings getLocationSettings();
    ConnectivityMonitor getConnectivityMonitor();
    WifiStateProvider getWifiStateProvider();
    LocationProvider getLocationProvider();
    GeofenceProvider getGeofenceProvider();
    LocationTracker getLocationTracker();
    PhoneStateProvider getPhoneStateProvider();
}
