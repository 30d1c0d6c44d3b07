package com.nornera.android.core.permissions;

/**
 * The result of a permission request for one permission.
 */
public interface PermissionResult
{
    boolean isAuthorized();

    /**
     * Whether the request changed the permission's state.
     */
    boolean hasChanged();
}
