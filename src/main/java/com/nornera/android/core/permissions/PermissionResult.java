package com.nornera.android.core.permissions;

/**
 * One permission after a request: whether it is granted, and whether the request changed that.
 */
public class PermissionResult
{
    private final boolean authorized;
    /**
     * Whether this request altered the grant, not which way it went.
     */
    private final boolean changed;

    public PermissionResult(boolean authorized, boolean changed)
    {
        this.authorized = authorized;
        this.changed = changed;
    }

    public boolean isAuthorized()
    {
        return authorized;
    }

    public boolean hasChanged()
    {
        return changed;
    }
}
