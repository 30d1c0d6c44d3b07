package com.nornera.android.ads.exception;

import com.nornera.android.ads.AdError;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.private_.ErrorHandler;

/**
 * An ad that cannot be used: it failed validation, or the server refused to serve one.
 */
public class AdvertisementException extends CoreException {

    /**
     * Turns the server's "ads.*" error codes (e.g. "ads.invalid_ad_unit") into a refused request.
     */
    public static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
        @Override
        public boolean accepts(String parentCode) {
            // Only codes whose parent is "ads" reach handle, e.g. "ads.invalid_ad_unit".
            return "ads".equals(parentCode);
        }

        @Override
        public void handle(String errorCode) throws CoreException {
            // Always throws, with the full code as the message, so the app sees INVALID_REQUEST
            // rather than INTERNAL_ERROR.
            throw new AdvertisementRequestException(errorCode, null);
        }
    };

    public AdvertisementException(String message) {
        super(message);
    }

    public AdvertisementException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The error the app's listener gets for this failure. */
    public AdError getError() {
        // Subclasses override this; a plain ad failure is an internal error.
        return AdError.INTERNAL_ERROR;
    }
}
