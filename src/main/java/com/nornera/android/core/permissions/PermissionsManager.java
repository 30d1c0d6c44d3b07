package com.nornera.android.core.permissions;

/**
 * The core's runtime-permission service (its requests are added with the permission flow).
 */
public interface PermissionsManager
{
    void request(android.app.Activity activity, String[] permissions, boolean showRationale, PermissionsListener listener);
}
