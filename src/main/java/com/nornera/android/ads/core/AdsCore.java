package com.nornera.android.ads.core;

import com.nornera.android.ads.fullscreen.FullscreenAdManager;
import com.nornera.android.ads.private_.AdViewProvider;

/**
 * The ads services' request runner, and the hand-over of the ad view that the SDK's activity is
 * about to show.
 */
public interface AdsCore extends AdRequestManager {

    /** The full-screen ad that the SDK's activity shows next. */
    FullscreenAdManager getFullscreenAdManager();

    /**
     * One slot each for the full-screen ad and the ad view. Setting a slot replaces what it held.
     */
    void setFullscreenAdManager(FullscreenAdManager manager);

    /** The ad view that the SDK's activity shows next. */
    AdViewProvider getPendingAdView();

    void setPendingAdView(AdViewProvider adView);
}
