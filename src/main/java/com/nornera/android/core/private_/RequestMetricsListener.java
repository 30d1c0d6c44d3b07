package com.nornera.android.core.private_;

import android.content.Context;

/**
 * Receives the metrics of each request a sender performed, failed ones included.
 */
public interface RequestMetricsListener
{
    void onRequestPerformed(Context context, NetworkRequestInfo requestInfo);
}
