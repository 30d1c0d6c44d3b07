/*
 * Holds, unchanged, what the SDK's activity needs in order to start with one fragment. The shorter
 * constructors fill in no arguments and the default AdActivity class.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.core.util.FragmentFactory;

/**
 * How the SDK's activity is started: the factory of the fragment it hosts, its theme (0 keeps the
 * manifest's), the fragment's arguments and the activity class.
 */
public class ActivityLaunchParams
{
    private final FragmentFactory fragmentFactory;
    private final int styleRes;
    private final Bundle arguments;
    private final Class<? extends AdActivity> activityClass;

    /**
     * For fragments that need no arguments; getArguments then returns null.
     */
    public ActivityLaunchParams(FragmentFactory fragmentFactory, int styleRes)
    {
        this(fragmentFactory, styleRes, null);
    }

    public ActivityLaunchParams(FragmentFactory fragmentFactory, int styleRes, Bundle arguments)
    {
        this(fragmentFactory, styleRes, arguments, AdActivity.class);
    }

    public ActivityLaunchParams(FragmentFactory fragmentFactory, int styleRes, Bundle arguments,
            Class<? extends AdActivity> activityClass)
    {
        this.fragmentFactory = fragmentFactory;
        this.styleRes = styleRes;
        // The Bundle is kept as given, not copied, so later changes to it show through
        // getArguments.
        this.arguments = arguments;
        // Lets a caller start a subclass of AdActivity instead of the default.
        this.activityClass = activityClass;
    }

    public FragmentFactory getFragmentFactory()
    {
        return fragmentFactory;
    }

    public int getStyleRes()
    {
        return styleRes;
    }

    public Bundle getArguments()
    {
        return arguments;
    }

    public Class<? extends AdActivity> getActivityClass()
    {
        return activityClass;
    }
}
