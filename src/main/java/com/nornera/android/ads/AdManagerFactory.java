package com.nornera.android.ads;

import com.nornera.android.ads.nativeads.NativeAdViewManagerBuilder;
import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.ads.private_.ViewabilityTracker;

/**
 *  Use this object to create a native AdManager instance. This is not mandatory. You can create your
 *  own instance of {@link AdManager} using the public constructor.
 */
public class AdManagerFactory {

    /**
     * Create and return a new native AdManager instance. {@link AdManagerListener} used as a parameter
     * is optional and can be omitted. Use it if you need to be notified of events that happen in your
     * AdView.
     *
     * @param viewBinder {@link NativeViewBinder} instance that links your custom views to the ad views.
     * @param type {@link AdType} Specifies which type of AdView you should receive.
     * @param listener {@link AdManagerListener} Optional thats enables you to be notified of events
     *                 that happen in your AdView.
     * @param viewabilityTracker {@link ViewabilityTracker} Optional tracker for the ad's visibility;
     *                           a new one is created when null.
     * @return a new {@link AdManager} instance.
     */
    public static AdManager createNativeAdManager(NativeViewBinder viewBinder,
                                                  AdType type,
                                                  AdManagerListener listener,
                                                  ViewabilityTracker viewabilityTracker) {
        // The builder is set up with the view binder before the manager uses it to build its view
        // managers.
        return new AdManager(new NativeAdViewManagerBuilder().setViewBinder(viewBinder),
                type,
                viewabilityTracker,
                listener);
    }

    /**
     * Create and return a new native AdManager instance. {@link AdManagerListener} used as a parameter
     * is optional and can be omitted. Use it if you need to be notified of events that happen in your
     * AdView.
     *
     * @param viewBinder {@link NativeViewBinder} instance that links your custom views to the ad views.
     * @param type {@link AdType} Specifies which type of AdView you should receive.
     * @param listener {@link AdManagerListener} Optional thats enables you to be notified of events
     *                 that happen in your AdView.
     * @return a new {@link AdManager} instance.
     */
    public static AdManager createNativeAdManager(NativeViewBinder viewBinder,
                                                  AdType type,
                                                  AdManagerListener listener) {
        // No viewability tracker is passed, so AdManager creates a new one.
        return createNativeAdManager(viewBinder, type, listener, null);
    }

    /**
     * Create and return a new native AdManager instance.
     *
     * @param viewBinder {@link NativeViewBinder} instance that links your custom views to the ad views.
     * @param type {@link AdType} Specifies which type of AdView you should receive.
     * @param viewabilityTracker {@link ViewabilityTracker} Optional tracker for the ad's visibility;
     *                           a new one is created when null.
     * @return a new {@link AdManager} instance.
     */
    public static AdManager createNativeAdManager(NativeViewBinder viewBinder,
                                                  AdType type,
                                                  ViewabilityTracker viewabilityTracker) {
        // No listener is set here. One can be added later with setAdManagerListener.
        return createNativeAdManager(viewBinder, type, null, viewabilityTracker);
    }

    /**
     * Create and return a new native AdManager instance.
     *
     * @param viewBinder {@link NativeViewBinder} instance that links your custom views to the ad views.
     * @param type {@link AdType} Specifies which type of AdView you should receive.
     * @return a new {@link AdManager} instance.
     */
    public static AdManager createNativeAdManager(NativeViewBinder viewBinder,
                                                  AdType type) {
        // Neither a listener nor a tracker is given, so the defaults apply to both.
        return createNativeAdManager(viewBinder, type, null, null);
    }
}
