/*
 * Builds the explicit broadcast intent that asks LocationBroadcastReceiver to start location
 * tracking; a private constructor leaves only the constant and the static factory.
 */
package com.nornera.android.location.visits;

import android.content.Context;
import android.content.Intent;

import com.nornera.android.location.receiver.LocationBroadcastReceiver;

/**
 * Builds the intent that starts location tracking in the {@link LocationBroadcastReceiver}.
 */
public final class LocationIntentFactory
{
    public static final String ACTION_TRACKING = "com.nornera.android.location.START_TRACKING";

    private LocationIntentFactory() {}

    public static Intent create(Context context)
    {
        // setClass aims the intent at that one receiver class, while the action is what callers
        // match on, as UnityStartExample does when it scans the sent broadcasts.
        return new Intent(ACTION_TRACKING).setClass(context, LocationBroadcastReceiver.class);
    }
}
