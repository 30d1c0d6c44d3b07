package com.nornera.android.ads;

/**
 * Hears what becomes of an AdManager's ads.
 */
public interface AdManagerListener {

    void onAdViewReady(AdManager adManager);

    void onAdLeftApplication(AdManager adManager);

    /**
     * error says why the ad could not be loaded or shown.
     */
    void onAdError(AdManager adManager, AdError error);
}
