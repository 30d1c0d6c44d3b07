/*
 * Implements ConnectivityMonitor by keeping the Android context and the core's logger, clock and
 * request signer. Each is handed to the constructor once and held in a final field for the
 * object's lifetime.
 */
package com.nornera.android.location.visits;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.RequestSigner;

/**
 * {@link ConnectivityMonitor} over the app's context and the core's logger, clock and signer.
 */
public class ConnectivityMonitorImpl implements ConnectivityMonitor
{
    private final Context context;
    private final Logger logger;
    private final Clock clock;
    private final RequestSigner requestSigner;

    public ConnectivityMonitorImpl(Context context, Logger logger, Clock clock, RequestSigner requestSigner)
    {
        this.context = context;
        this.logger = logger;
        this.clock = clock;
        this.requestSigner = requestSigner;
    }
}
