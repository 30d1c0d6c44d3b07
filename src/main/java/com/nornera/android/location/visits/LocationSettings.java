package com.nornera.android.location.visits;

import android.location.Location;

import com.nornera.android.core.private_.NetworkRequestInfo;
import com.nornera.android.location.GeofenceError;

import java.util.Collection;

/**
 * Contract for a component driven by start and stop, fed location updates flagged as cached or
 * fresh, and holding geofences keyed by request id.
 */
public interface LocationSettings {

    void start();

    void onLocationUpdate(Location location, boolean isCached);

    void setLocationListener(NetworkRequestInfo listener);

    void setErrorListener(GeofenceError listener);

    void setGeofenceListener(WifiScanResult listener);

    void setCallback(BatteryEvent callback);

    void setRequestConfig(VisitResult requestConfig);

    void setRegion(NetworkConnectionEvent location);

    void removeGeofence(String requestId);

    void setExpiration(String requestId, long expiration);

    void addGeofences(Collection<MobileNetworkInfo> geofences);

    void stop();

}
