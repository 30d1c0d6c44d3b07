package com.nornera.android.location.broadcast;

import android.content.Context;
import android.content.Intent;

import com.nornera.android.location.receiver.LocationBroadcastReceiver;

/**
 * Sends the location SDK's broadcasts to its {@link LocationBroadcastReceiver}.
 */
public final class LocationBroadcaster
{
    /**
     * Asks the receiver for a fresh location.
     */
    public static final String ACTION_REFRESH = "com.nornera.android.location.REFRESH_LOCATION";

    private LocationBroadcaster() {}

    public static void send(Context context, Intent intent)
    {
        // Sends the intent as given; the caller sets its target.
        context.sendBroadcast(intent);
    }

    public static void refresh(Context context)
    {
        // The explicit class keeps the broadcast inside this app and reaches the manifest receiver
        // even where Android limits implicit broadcasts.
        send(context, new Intent(ACTION_REFRESH).setClass(context, LocationBroadcastReceiver.class));
    }
}
