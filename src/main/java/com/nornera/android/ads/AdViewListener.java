package com.nornera.android.ads;

/**
 * Hears what becomes of an AdView's ads; override the callbacks you need.
 */
public abstract class AdViewListener {

    /**
     * All callbacks do nothing by default.
     */
    public void onAdViewReady(AdView adView) {
    }

    public void onAdError(AdView adView, AdError error) {
    }

    public void onAdLeftApplication(AdView adView) {
    }
}
