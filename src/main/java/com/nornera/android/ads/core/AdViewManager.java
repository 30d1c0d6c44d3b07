package com.nornera.android.ads.core;

import android.view.View;

import com.nornera.android.ads.private_.Advertisement;

/**
 * Puts an ad's content into a view.
 */
public interface AdViewManager {

    interface Listener {

        void onAdViewReady(Advertisement ad, View adView);

        boolean isViewable(Advertisement ad);

        void onAdLeftApplication();
    }

    /** Whether this manager shows ads of the given content type. */
    boolean canDisplay(String contentType);

    void load(Advertisement ad, Listener listener);

    void registerVisualization();

    void destroy();
}
