package com.nornera.android.location.visits;

/**
 * The types under which the location module logs its errors.
 */
public final class LocationErrors
{
    /**
     * Logged as the error type; errors logged with a different spelling land under a different
     * type.
     */
    public static final String GENERIC = "Location Generic Error";

    private LocationErrors() {}
}
