package com.nornera.android.core.private_;

import android.content.Context;

/**
 * The side of a periodic exchange that TransmissionManager runs: what to send, and what to do with
 * the answer or the error.
 */
public interface DataHandler
{
    String getKeyPrefix();

    Payload createPayload(Context context, ResultCallback<ControllerConfig> callback);

    void handleResponse(Context context, byte[] response, ResultCallback<ControllerConfig> callback);

    /**
     * Called instead of handleResponse when the exchange fails.
     */
    void handleError(Throwable throwable, ResultCallback<ControllerConfig> callback);
}
