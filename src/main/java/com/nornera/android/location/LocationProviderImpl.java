package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.RequestSigner;

/**
 * {@link LocationProvider} over the app's context and the core's signer and logger.
 */
public class LocationProviderImpl implements LocationProvider
{
    private final Context context;
    private final RequestSigner requestSigner;
    private final Logger logger;

    public LocationProviderImpl(Context context, RequestSigner requestSigner, Logger logger)
    {
        // Stores the three references as given; none is checked for null.
        this.context = context;
        this.requestSigner = requestSigner;
        this.logger = logger;
    }
}
