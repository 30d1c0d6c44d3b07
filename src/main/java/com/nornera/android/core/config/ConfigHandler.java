package com.nornera.android.core.config;

import android.content.Context;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.interfaces.RequestOverviewListener;
import com.nornera.android.core.data.remote.SerializedData;

/**
 * Builds the request used to obtain the updated configuration and processes the data received in response.
 */
public interface ConfigHandler extends RequestOverviewListener
{
    /**
     * Receives the listener so the handler can report results or errors for this configuration
     * request.
     */
    public SerializedData generateRequestData( Context context, RequestListener<ConfigurationModel> requestListener );

    /**
     * Called with the raw response body; the handler parses it into a ConfigurationModel for the
     * listener.
     */
    public void processReceivedData( Context context, byte[] extractedContent, RequestListener<ConfigurationModel>
            requestListener );

    public void onError( Throwable error, RequestListener<ConfigurationModel> requestListener );

    /**
     * Must differ between handlers, since it names this handler among others.
     */
    public String getUniqueName();
}
