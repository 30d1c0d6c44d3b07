package com.nornera.android.ads.exception;

import com.nornera.android.ads.AdError;

/**
 * A request that cannot be served: refused by the server or invalid before it was sent.
 */
public class AdvertisementRequestException extends AdvertisementException {

    public AdvertisementRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public AdError getError() {
        // The request itself was wrong, not the ad, so this is not an internal error.
        return AdError.INVALID_REQUEST;
    }
}
