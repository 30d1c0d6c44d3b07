package com.nornera.android.ads.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.nornera.android.core.util.MiscUtils;

/**
 * Facts about the running app that every ad request and event carries.
 */
public final class AdsRuntime {

    /** Identifies this run of the app in analytics events. */
    public static final String appSessionId = MiscUtils.generateUuid();

    private AdsRuntime() {
    }

    /** A debuggable app asks the ad server for test ads. */
    public static boolean isDevelopmentMode(Context context) {
        // The flag comes from android:debuggable, which debug builds set by default.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
