package com.nornera.android.location.visits;

/**
 * The location module's monitor of the device's network connection.
 */
public interface ConnectivityMonitor
{
}
