package com.nornera.android.ads.util;

import android.os.SystemClock;

import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsServiceLocator;

/**
 * Times an ad load from its start to its ad or failure, and records it for analytics.
 */
public class AdLoadTimer {

    private long startTime;

    /**
     * elapsedRealtime also counts deep sleep and does not move with wall-clock changes.
     */
    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Without a prior start, startTime is 0 and the duration is the time since boot.
     */
    public void stop(Advertisement ad, boolean gotAd) {
        AdsServiceLocator.getAdTracker().trackAdLoad(ad, SystemClock.elapsedRealtime() - startTime, gotAd);
    }
}
