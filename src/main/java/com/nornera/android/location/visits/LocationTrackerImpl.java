/*
 * Triggers location work through LocationBroadcaster in three ways. startTracking sends a tracking
 * intent at once. refreshLocation asks for a refresh at most once per interval, on a background
 * worker thread. requestPermission asks for a refresh when the coarse location permission is newly
 * granted. The interval limit relies on a timestamp stored in a ConfigManager bucket, which the
 * posted refresh task reads and writes. The constructor initializes CoreContext, and every other
 * method takes its Context from there.
 */
package com.nornera.android.location.visits;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.private_.ConfigManager;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.WorkerThread;
import com.nornera.android.location.broadcast.LocationBroadcaster;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Default {@link LocationTracker} implementation.
 */

public class LocationTrackerImpl implements LocationTracker, Thread.UncaughtExceptionHandler
{

    private static final String TAG = LogTags.getTag(LocationTrackerImpl.class);
    /**
     * One hour; a stored timestamp closer than this to the current time suppresses
     * refreshLocation.
     */
    private static final long REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(60);

    private Logger logger;
    private WorkerThread workerThread;
    private PermissionsManager permissions;

    /**
     * @param context The {@link Context} to use.
     */
    public LocationTrackerImpl(Context context, Logger logger, PermissionsManager permissionsManager)
    {
        // Must come first, because all later methods take their Context from CoreContext rather
        // than keeping the one passed here.
        CoreContext.initialize(context);
        this.logger = logger;
        this.permissions = permissionsManager;
        // The tracker passes itself to the thread as its uncaught-exception handler, so failures
        // in posted tasks reach uncaughtException below.
        workerThread = new WorkerThread("NorneRa Receiver", this);
        workerThread.start();
    }

    @Override
    public void startTracking()
    {
        Intent trackingIntent = LocationIntentFactory.create(CoreContext.getContext());
        LocationBroadcaster.send(CoreContext.getContext(), trackingIntent);
    }

    @Override
    public void refreshLocation()
    {
        workerThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Uses elapsedRealtime, which resets on reboot, so a stored timestamp from before
                // a reboot, larger than the current time, counts as elapsed. It defaults to 0 when
                // nothing is stored.
                long lastLocalizationTimestamp = getLastTimestamp(CoreContext.getContext());
                long currentTimeStamp = SystemClock.elapsedRealtime();
                // For example, after a reboot a stored 7,200,000 with a current 5,000 passes the
                // first test and refreshes at once; otherwise TimeUtils decides against the
                // 60-minute interval.
                boolean isIntervalElapsed = currentTimeStamp < lastLocalizationTimestamp || TimeUtils
                        .isIntervalElapsed(lastLocalizationTimestamp, currentTimeStamp, REFRESH_INTERVAL_MS);
                if(isIntervalElapsed)
                {
                    // The timestamp is saved before the refresh, using a fresh elapsedRealtime
                    // reading, so the attempt counts for throttling even if the broadcast call
                    // throws.
                    saveTimestamp(CoreContext.getContext(), SystemClock.elapsedRealtime());
                    LocationBroadcaster.refresh(CoreContext.getContext());
                }
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        logger.log(TAG, ex, LocationErrors.GENERIC);
    }

    // PERMISSIONS

    @Override
    public void requestPermission(Activity activity, boolean showErrorMessage)
    {
        // Only coarse location is requested, and the listener looks up that same permission in the
        // result map.
        String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};

        permissions.requestPermissions(activity, locationPermissions, showErrorMessage, new PermissionsListener()
        {
            @Override
            public void onPermissionRequestCompleted(HashMap<String, PermissionResult> permissionResultMap)
            {
                PermissionResult permissionResult = permissionResultMap.get(Manifest.permission.ACCESS_COARSE_LOCATION);
                // hasChanged keeps an already-granted permission from triggering another refresh;
                // a missing entry or a denial does nothing.
                if (permissionResult != null && permissionResult.isAuthorized() && permissionResult.hasChanged())
                {
                    LocationBroadcaster.refresh(CoreContext.getContext());
                }
            }
        });
    }

    // HELPER

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public long getLastTimestamp(Context context)
    {
        // Reads the same key, in the same bucket, that saveTimestamp writes; renaming either side
        // would lose the stored value and so reset throttling.
        return getPreferences(context).getLong("localization_timestamp", 0);
    }

    private void saveTimestamp(Context context, long value)
    {
        getPreferences(context).putLong("localization_timestamp", value).commit();
    }

    private ConfigManager.PrefsEditor getPreferences(Context context)
    {
        // The bucket name is a fixed string, so anything else that opens this bucket shares the
        // stored timestamp.
        String pathname = "com.nornera.android.location.receiver.LocationBroadcastReceiver";
        return ConfigManager.getInstance(context).getBucket(pathname);
    }
}
