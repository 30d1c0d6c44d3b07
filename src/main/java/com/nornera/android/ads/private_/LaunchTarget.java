package com.nornera.android.ads.private_;

import android.content.Context;

/**
 * Something the SDK's activity can show: whether it can be launched now, and how.
 */
public abstract class LaunchTarget
{
    public abstract boolean canLaunch(Context context);

    /**
     * The parameters the SDK's activity uses to show this target.
     */
    public abstract ActivityLaunchParams createLaunchParams();
}
