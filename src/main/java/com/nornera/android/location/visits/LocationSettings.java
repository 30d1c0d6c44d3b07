/*
 * Contract for a component with start and stop calls that, between them, receives location updates
 * and network, Wi-Fi, battery, visit and geofence-error inputs, records mobile networks, and
 * removes geofences or sets their expiration by request id.
 */
package com.nornera.android.location.visits;

import android.location.Location;

import com.nornera.android.core.private_.NetworkRequestInfo;
import com.nornera.android.location.GeofenceError;

import java.util.Collection;

public interface LocationSettings {

    void start();

    void onLocationUpdate(Location location, boolean isCached);

    void setNetworkRequestInfo(NetworkRequestInfo networkRequestInfo);

    void setGeofenceError(GeofenceError geofenceError);

    void setWifiScanResult(WifiScanResult wifiScanResult);

    void setBatteryEvent(BatteryEvent batteryEvent);

    void setVisitResult(VisitResult visitResult);

    void setNetworkConnectionEvent(NetworkConnectionEvent networkConnectionEvent);

    void removeGeofence(String requestId);

    void setExpiration(String requestId, long expiration);

    void addMobileNetworks(Collection<MobileNetworkInfo> mobileNetworks);

    void stop();

}
