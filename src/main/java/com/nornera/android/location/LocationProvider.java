package com.nornera.android.location;

/**
 * The location module's provider of the device's location, held by the module.
 */
public interface LocationProvider
{
}
