package com.nornera.android.ads.fullscreen;

import com.nornera.android.ads.AdError;

/**
 * Hears what becomes of a FullscreenAdView's ad; override the callbacks you need.
 */
public abstract class FullscreenAdListener {

    /**
     * Every callback is empty by default. Unlike the others, onAdShown gets no view.
     */
    public void onAdLoaded(FullscreenAdView adView) {
    }

    public void onAdClicked(FullscreenAdView adView) {
    }

    public void onAdShown() {
    }

    public void onAdClosed(FullscreenAdView adView) {
    }

    public void onAdError(FullscreenAdView adView, AdError error) {
    }
}
