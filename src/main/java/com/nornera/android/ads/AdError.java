package com.nornera.android.ads;

/**
 * Why an ad could not be loaded or shown, as the SDK hands it to the app's listeners.
 */
public enum AdError {
    /** Something failed inside the SDK, or the server's answer could not be used. */
    INTERNAL_ERROR,
    /** The device's Android version is below the one the SDK supports. */
    INVALID_SDK_VERSION,
    /** The request was refused: an unknown ad unit, a wrong ad type, or a destroyed view. */
    INVALID_REQUEST
}
