/*
 * Adapts the ErrorCallback interface to the logger: each error given to onError is logged under
 * the tag and error type fixed at construction, with false as the last argument.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ErrorCallback;

public class AdErrorLogger implements ErrorCallback
{
    private Logger logger;
    private AdsErrorCodes.ErrorType errorSource;
    private String tag;

    public AdErrorLogger(Logger logger, AdsErrorCodes.ErrorType errorSource, String tag)
    {
        this.logger = logger;
        this.errorSource = errorSource;
        this.tag = tag;
    }

    @Override
    public void onError(Throwable exception)
    {
        // With a null logger, errors are dropped silently.
        if (logger != null) {
            logger.logError(this.tag, exception, errorSource, false);
        }
    }
}
