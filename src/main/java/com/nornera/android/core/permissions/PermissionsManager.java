package com.nornera.android.core.permissions;

/**
 * The core's runtime-permission service: the permission screen hands it the user's answers.
 */
public interface PermissionsManager extends PermissionChecker
{
    /**
     * @param granted whether each permission is granted
     * @param canAskAgain whether each permission may still be asked for
     */
    void notifyPermissionsResult(String[] permissions, boolean[] granted, boolean[] canAskAgain);
}
