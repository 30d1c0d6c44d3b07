/*
 * Permission fragment that sends uncaught exceptions and reported errors to the SDK logger at
 * CRITICAL level, and forwards permission results to the permissions manager.
 * createFragmentFactory supplies a factory that creates it with given arguments.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.SdkFragment;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionFragment;
import com.nornera.android.core.reporting.LogLevel;
import com.nornera.android.core.util.FragmentFactory;

public class CrashReportingFragment extends PermissionFragment {

    private static final String TAG = LogTags.getTag(CrashReportingFragment.class);

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // Both error hooks log under this fragment's own tag, not the tag passed to onException.
        // Both go through the service locator, so before initialization they reach its failing
        // proxy.
        AdsServiceLocator.getLogger().log(TAG, error, LogLevel.CRITICAL);
    }

    @Override
    public void onException(String tag, Throwable error) {
        AdsServiceLocator.getLogger().log(TAG, error, LogLevel.CRITICAL);
    }

    @Override
    public void onPermissionsResult(String[] permission, boolean[] enabled, boolean[] reloadRequired) {
        AdsServiceLocator.getPermissions().notifyPermissionsResult(permission, enabled, reloadRequired);
    }

    public static FragmentFactory createFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment createFragment(Activity activity, Bundle arguments) {
                return createSdkFragment(activity, arguments);
            }

            // createFragment delegates here, so each fragment the factory creates is a new
            // CrashReportingFragment carrying the given arguments.
            public SdkFragment createSdkFragment(Activity activity, Bundle arguments) {
                PermissionFragment fragment = new CrashReportingFragment();
                fragment.setArguments(arguments);
                return fragment;
            }
        };
    }
}
