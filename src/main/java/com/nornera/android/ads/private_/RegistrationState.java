package com.nornera.android.ads.private_;

/**
 * Where the registration of one of an ad's URLs stands.
 */
enum RegistrationState {
    /**
     * FAILURE is its own state, so a failed registration is told apart from one never tried.
     */
    UNREGISTERED, REGISTERING, REGISTERED, FAILURE
}
