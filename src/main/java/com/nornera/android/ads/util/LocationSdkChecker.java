package com.nornera.android.ads.util;

import com.nornera.android.core.util.ReflectionUtils;

/**
 * Whether the location SDK is part of the app.
 */
public final class LocationSdkChecker {

    private LocationSdkChecker() {
    }

    /**
     * A check by class name, so renaming that class makes this return false.
     */
    public static boolean isAvailable() {
        return ReflectionUtils.classExists("com.nornera.android.location.InLocoPrivate");
    }
}
