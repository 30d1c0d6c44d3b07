/*
 * Connectivity checks on the active network that CacheDirectories reads.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device is online, and whether over Wi-Fi.
 */
public final class NetworkUtils
{
    private NetworkUtils() {}

    public static boolean isConnected(Context context)
    {
        NetworkInfo info = CacheDirectories.getActiveNetworkInfo(context);
        // A null context, no connectivity service and no active network all count as offline.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context)
    {
        NetworkInfo info = CacheDirectories.getActiveNetworkInfo(context);
        // Only the active network's type is checked, so Wi-Fi that is available but not active
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
