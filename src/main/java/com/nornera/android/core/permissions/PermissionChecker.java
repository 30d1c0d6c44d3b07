package com.nornera.android.core.permissions;

import android.content.Context;

/**
 * Checks and asks for runtime permissions.
 */
public interface PermissionChecker
{
    /** Whether the user refused the permission so that it can no longer be asked for. */
    boolean isPermissionDenied(Context context, String permission);

    /**
     * Asks the user for the permissions not yet granted, through the SDK's activity; the listener
     * hears the result of each.
     *
     * @param showErrorMessage whether a refusal is also written to the developer's log
     */
    void requestPermissions(Context context, String[] permissions, boolean showErrorMessage, PermissionsListener listener);
}
