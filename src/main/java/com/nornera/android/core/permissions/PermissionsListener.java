package com.nornera.android.core.permissions;

import java.util.HashMap;

/**
 * Hears the result of a permission request, by permission.
 */
public interface PermissionsListener
{
    /**
     * Keyed by permission name, with one result per permission asked.
     */
    void onPermissionRequestCompleted(HashMap<String, PermissionResult> permissionResult);
}
