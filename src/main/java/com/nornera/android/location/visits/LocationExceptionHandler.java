/*
 * Ties a permission fragment to the location module's shared services. Exceptions, whether
 * uncaught on a thread or reported with a tag, are logged at ERROR level through the logger from
 * LocationModuleLocator. Permission results are forwarded unchanged to that locator's permissions
 * manager. getFragmentFactory supplies the factory that creates these fragments with the caller's
 * arguments.
 */
package com.nornera.android.location.visits;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.CoreConfig;
import com.nornera.android.core.SdkFragment;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionFragment;
import com.nornera.android.core.util.FragmentFactory;

/**
 * A permission fragment that logs uncaught and handled exceptions through the module's logger and
 * forwards permission results to the module's permissions manager.
 */
public class LocationExceptionHandler extends PermissionFragment
{
    private static final String LOG_TAG = LogTags.getTag(LocationExceptionHandler.class);

    /*
     * ExceptionHandler
     */

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        LocationModuleLocator.getLogger().log(LOG_TAG, ex, CoreConfig.LogLevel.ERROR);
    }

    @Override
    public void onException(String tag, Throwable ex)
    {
        // The tag passed in is not used; entries always go under this class's own tag.
        LocationModuleLocator.getLogger().log(LOG_TAG, ex, CoreConfig.LogLevel.ERROR);
    }

    /*
    PermissionFragment
     */

    @Override
    public void onPermissionsResult(String[] permissions, boolean[] resultsPermitted, boolean[] resultsToggleable)
    {
        LocationModuleLocator.getPermissionsManager().notifyPermissionsResult(permissions, resultsPermitted, resultsToggleable);
    }

    /*
    Factory
    */

    public static FragmentFactory getFragmentFactory()
    {
        // Each createFragment call builds a new instance and attaches args as its arguments; the
        // activity is not used.
        return new FragmentFactory()
        {
            @Override
            public Fragment createFragment(Activity activity, Bundle args)
            {
                return createSdkFragment(activity, args);
            }

            public SdkFragment createSdkFragment(Activity activity, Bundle args)
            {
                PermissionFragment fragment = new LocationExceptionHandler();
                fragment.setArguments(args);
                return fragment;
            }
        };
    }
}
