package com.nornera.android.core.private_;

/**
 * Sends a payload to an endpoint and reports the response through the callback.
 */
public interface DataRequestor<T>
{
    /**
     * The answer arrives through the callback, so send may return before it.
     */
    void send(Payload payload, RequestType requestType, ResultCallback<T> callback);
}
