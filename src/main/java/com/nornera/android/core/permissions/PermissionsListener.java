package com.nornera.android.core.permissions;

import java.util.HashMap;

/**
 * Gets the results of a permission request, by the asked permission.
 */
public interface PermissionsListener
{
    void onPermissionRequestCompleted(HashMap<String, PermissionResult> permissionResultMap);
}
