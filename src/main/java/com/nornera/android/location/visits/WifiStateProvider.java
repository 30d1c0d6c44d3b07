package com.nornera.android.location.visits;

/**
 * The location module's view of the device's wifi state.
 */
public interface WifiStateProvider
{
}
