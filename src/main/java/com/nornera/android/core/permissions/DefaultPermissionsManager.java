/*
 * A request first records which of its permissions are already granted. If all are granted, the
 * listener is answered at once. Otherwise the request is queued and the SDK's activity is started
 * with the permission list, to host a fragment from the factory. notifyPermissionsResult later
 * updates the denied set and completes, then removes, every queued request that shares a
 * permission with the answer. If the activity cannot be started, the request is completed with the
 * states it started with.
 */
package com.nornera.android.core.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.private_.ActivityLaunchParams;
import com.nornera.android.core.CoreConfig;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FragmentFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The core's permission service: it asks through fragments that the factory creates, hosted by the
 * SDK's activity, and logs its errors. A permission refused for good is remembered as denied.
 */
public class DefaultPermissionsManager implements PermissionsManager
{
    private static final String TAG = LogTags.getTag(DefaultPermissionsManager.class);

    private final Logger logger;
    private final FragmentFactory fragmentFactory;
    /**
     * Holds permissions refused without a chance to ask again; requests and answers may reach it
     * on different threads, so the set is synchronized.
     */
    private final Set<String> denied = Collections.synchronizedSet(new HashSet<String>());
    /**
     * CopyOnWriteArrayList lets notifyPermissionsResult remove requests while looping, because the
     * loop runs over a snapshot.
     */
    private final List<Request> pending = new CopyOnWriteArrayList<>();

    public DefaultPermissionsManager(Logger logger, FragmentFactory fragmentFactory)
    {
        this.logger = logger;
        this.fragmentFactory = fragmentFactory;
    }

    @Override
    public boolean isPermissionDenied(Context context, String permission)
    {
        // A permission counts as denied only while it is both remembered as refused and still not
        // granted now, so one granted later elsewhere drops out at once.
        return denied.contains(permission) && !isGranted(context, permission);
    }

    @Override
    public void requestPermissions(Context context, String[] permissions, boolean showErrorMessage, PermissionsListener listener)
    {
        Request request = new Request(context, permissions, showErrorMessage, listener);
        // True when no permission is missing, which includes an empty array. For example, A and B
        // both already granted give results with authorized true and changed false, and no
        // activity is started.
        if (!Arrays.asList(request.before).contains(false))
        {
            request.complete(permissions, request.before);
            return;
        }
        try
        {
            // Queued before the activity starts, so the request is already in the list when the
            // answer comes back.
            pending.add(request);
            Bundle arguments = new Bundle();
            arguments.putStringArray(PermissionFragment.ARG_PERMISSIONS, permissions);
            AdActivity.startActivity(context, new ActivityLaunchParams(fragmentFactory, 0, arguments));
        }
        catch (RuntimeException e)
        {
            // The request is dropped and completed with its starting states, so the listener still
            // hears once, with every changed flag false.
            logger.logError(TAG, e, CoreConfig.LogLevel.ERROR);
            pending.remove(request);
            request.complete(permissions, request.before);
        }
    }

    @Override
    public void notifyPermissionsResult(String[] permissions, boolean[] granted, boolean[] canAskAgain)
    {
        // Boxed so it fits Request.complete. The granted and canAskAgain arrays must be at least
        // as long as permissions.
        Boolean[] answers = new Boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++)
        {
            answers[i] = granted[i];
            // Granted, or refused but askable again, clears the mark. Refused with no asking again
            // marks the permission as denied; for example, granted false and canAskAgain false
            // adds it to the set.
            if (granted[i] || canAskAgain[i])
            {
                denied.remove(permissions[i]);
            }
            else
            {
                denied.add(permissions[i]);
            }
        }
        for (Request request : pending)
        {
            // One answer completes every queued request that shares at least one permission with
            // it. The request's other permissions keep their starting state.
            if (!Collections.disjoint(Arrays.asList(request.permissions), Arrays.asList(permissions)))
            {
                pending.remove(request);
                request.complete(permissions, answers);
            }
        }
    }

    private static boolean isGranted(Context context, String permission)
    {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps one call's permissions, its listener and a snapshot of what was granted when it was
     * made.
     */
    private static final class Request
    {
        final String[] permissions;
        final Boolean[] before;
        final boolean showErrorMessage;
        final PermissionsListener listener;

        Request(Context context, String[] permissions, boolean showErrorMessage, PermissionsListener listener)
        {
            this.permissions = permissions;
            this.showErrorMessage = showErrorMessage;
            this.listener = listener;
            // The snapshot is taken here, when the request is made; later grants do not change it.
            before = new Boolean[permissions.length];
            for (int i = 0; i < permissions.length; i++)
            {
                before[i] = isGranted(context, permissions[i]);
            }
        }

        /** A permission that the answer leaves out keeps its state from before the request. */
        void complete(String[] answered, Boolean[] granted)
        {
            List<String> answeredList = Arrays.asList(answered);
            HashMap<String, PermissionResult> results = new HashMap<>();
            for (int i = 0; i < permissions.length; i++)
            {
                // indexOf takes the first match, so if a permission is repeated in the answer,
                // only its first result counts.
                int index = answeredList.indexOf(permissions[i]);
                boolean authorized = index >= 0 ? granted[index] : before[i];
                // changed means the outcome differs from the snapshot; for example, not granted
                // before and granted in the answer gives authorized true and changed true.
                results.put(permissions[i], new PermissionResult(authorized, authorized != before[i]));
                // The warning is written for each permission left unauthorized, including ones
                // that were already refused before the request.
                if (!authorized && showErrorMessage)
                {
                    DevLogger.w("The permission " + permissions[i] + " was not granted.");
                }
            }
            listener.onPermissionRequestCompleted(results);
        }
    }
}
