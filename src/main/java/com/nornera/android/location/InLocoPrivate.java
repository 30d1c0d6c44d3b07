package com.nornera.android.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.core.util.Validator;
import com.nornera.android.location.receiver.LocationBroadcastReceiver;

/**
 * Checks of the app's manifest that other parts of the SDK make about the location SDK.
 */
public final class InLocoPrivate
{
    private InLocoPrivate() {}

    public static boolean hasLocationReceiver(Context context)
    {
        // A null action makes this ask only whether the receiver is declared.
        return Validator.isReceiverRegistered(context, LocationBroadcastReceiver.class, null);
    }

    public static boolean hasBootCompletedPermission(Context context)
    {
        // RECEIVE_BOOT_COMPLETED is a normal permission, so granted here means declared in the
        // manifest.
        return context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED)
                == PackageManager.PERMISSION_GRANTED;
    }
}
