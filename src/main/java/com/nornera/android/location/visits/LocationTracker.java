/*
 * Declares starting tracking, requesting location permission from an Activity, and refreshing the
 * location.
 */
package com.nornera.android.location.visits;

import android.app.Activity;

/**
 * Locates this device.
 */

public interface LocationTracker
{
    void startTracking();

    void requestPermission(Activity activity, boolean showErrorMessage);

    void refreshLocation();
}
