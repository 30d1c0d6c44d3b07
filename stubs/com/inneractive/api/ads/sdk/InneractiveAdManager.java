// Stand-in for the Inneractive SDK's settings (com.inneractive.api.ads.sdk.InneractiveAdManager):
// keeps what it is given.
package com.inneractive.api.ads.sdk;

import android.app.Activity;

public class InneractiveAdManager {
    public static Activity activity;
    public static int logLevel;
    public static InneractiveVideoConfig videoParams;

    public static void initialize(Activity activity) { InneractiveAdManager.activity = activity; }
    public static void setLogLevel(int level) { logLevel = level; }
    public static void setVideoParams(InneractiveVideoConfig config) { videoParams = config; }
}
