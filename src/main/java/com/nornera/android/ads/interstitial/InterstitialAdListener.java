package com.nornera.android.ads.interstitial;

import com.nornera.android.ads.AdError;

/**
 * Hears what becomes of an InterstitialAd; override the callbacks you need.
 */
public abstract class InterstitialAdListener {

    /**
     * onAdReady comes from the manager's onLoaded, and onAdOpened from its onAdShown.
     */
    public void onAdReady(InterstitialAd interstitialAd) {
    }

    public void onAdError(InterstitialAd interstitialAd, AdError error) {
    }

    public void onAdOpened(InterstitialAd interstitialAd) {
    }

    public void onAdClosed(InterstitialAd interstitialAd) {
    }
}
