package com.nornera.android.location.visits;

/**
 * A wifi scan's result, as handed to a {@link LocationSettings}.
 */
public class WifiScanResult
{
}
