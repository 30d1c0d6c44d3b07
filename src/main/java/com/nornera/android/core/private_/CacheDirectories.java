/*
 * Static helpers over a Context: the app's cache folder, used for the HTTP cache, and the active
 * network, read from the connectivity service.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Where the HTTP cache lives, and the device's active network.
 */
public final class CacheDirectories
{
    private CacheDirectories() {}

    public static File getCacheDirectory(Context context)
    {
        return context.getCacheDir();
    }

    public static NetworkInfo getActiveNetworkInfo(Context context)
    {
        // A null context or a missing connectivity service yields null instead of throwing.
        ConnectivityManager manager = context == null ? null :
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
