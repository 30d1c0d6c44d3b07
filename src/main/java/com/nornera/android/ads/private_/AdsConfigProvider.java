package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.ControllerConfig;
import com.nornera.android.core.private_.DataControllerConfig;
import com.nornera.android.core.private_.DataHandler;
import com.nornera.android.core.private_.RequestMetricsListener;
import com.nornera.android.core.private_.RequestType;
import com.nornera.android.core.private_.ResultCallback;

/**
 * The remote ads config: fetched through the TransmissionManager, which it serves as the handler,
 * and kept on the device; it sets the server's time on the clock.
 */
public interface AdsConfigProvider extends DataHandler, RequestMetricsListener {

    /**
     * Read once, when the interface is first initialized, so a later change in ApiEndpoints does
     * not reach it.
     */
    RequestType CONFIG_REQUEST = ApiEndpoints.getAdsConfigEndpoint();

    /** Starts the periodic config fetch; false when it was already running. */
    boolean requestConfig(ResultCallback<ControllerConfig> listener);

    /**
     * Clears the config handler's state.
     */
    void reset();

    ViewabilityConfig getViewabilityConfig();

    DataControllerConfig getAnalyticsConfig();
}
