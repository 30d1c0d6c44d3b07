package com.nornera.android.location;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.location.receiver.LocationBroadcastReceiver;

/**
 * Checks of the app's manifest that other parts of the SDK make about the location SDK.
 */
public final class InLocoPrivate
{
    private InLocoPrivate() {}

    /**
     * True when the app's manifest declares the location receiver.
     */
    public static boolean hasLocationReceiver(Context context)
    {
        try
        {
            context.getPackageManager().getReceiverInfo(new ComponentName(context, LocationBroadcastReceiver.class), 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static boolean hasBootCompletedPermission(Context context)
    {
        return context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED)
                == PackageManager.PERMISSION_GRANTED;
    }
}
