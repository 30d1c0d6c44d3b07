package com.nornera.android.ads.core;

import com.nornera.android.ads.fullscreen.FullscreenAdManager;
import com.nornera.android.ads.private_.AdViewProvider;

/**
 * Sends each ad request as it is handed in; every request runs on its own. Keeps the ad the SDK's
 * activity is about to show.
 */
public class DefaultAdsCore implements AdsCore {

    private FullscreenAdManager fullscreenAdManager;
    /**
     * Each slot holds one value; setting it replaces the previous one.
     */
    private AdViewProvider pendingAdView;

    @Override
    public void execute(AdRequestTask<?> task) {
        // Started at once with no queue, so requests can run side by side.
        task.start();
    }

    @Override
    public FullscreenAdManager getFullscreenAdManager() {
        return fullscreenAdManager;
    }

    @Override
    public void setFullscreenAdManager(FullscreenAdManager manager) {
        fullscreenAdManager = manager;
    }

    @Override
    public AdViewProvider getPendingAdView() {
        return pendingAdView;
    }

    @Override
    public void setPendingAdView(AdViewProvider adView) {
        pendingAdView = adView;
    }
}
