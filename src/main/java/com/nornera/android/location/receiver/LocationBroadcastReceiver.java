/*
 * Reacts to the location SDK's two broadcasts by handing each one to the module's
 * LocationSettings. A tracking action starts it. A refresh action asks the platform for one
 * network-provider location and forwards it as a non-cached update. The static permission check is
 * shared with the settings implementation, which tests it before starting passive updates.
 */
package com.nornera.android.location.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.nornera.android.location.broadcast.LocationBroadcaster;
import com.nornera.android.location.visits.LocationIntentFactory;
import com.nornera.android.location.visits.LocationModuleLocator;
import com.nornera.android.location.visits.LocationSettings;

/**
 * The location SDK's receiver (declared in the app's manifest): the tracking broadcast starts the
 * module's {@link LocationSettings}; the refresh broadcast hands it one fresh location, when the
 * app holds the location permission.
 */
public class LocationBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Read on every broadcast, whatever its action. Actions other than the two below are
        // ignored.
        final LocationSettings settings = LocationModuleLocator.getLocationSettings();
        if (LocationIntentFactory.ACTION_TRACKING.equals(intent.getAction()))
        {
            settings.start();
        }
        else if (LocationBroadcaster.ACTION_REFRESH.equals(intent.getAction()) && hasLocationPermission(context))
        {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Requests a single update, delivered on the main looper, so the listener runs on the
            // UI thread. A refresh that arrives without permission is dropped.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener()
            {
                @Override
                public void onLocationChanged(Location location)
                {
                    settings.onLocationUpdate(location, false);
                }
            }, Looper.getMainLooper());
        }
    }

    public static boolean hasLocationPermission(Context context)
    {
        // Either the fine or the coarse permission is enough.
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
