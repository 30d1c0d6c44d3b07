package com.nornera.android.core.private_;

/**
 * The life of a request: not started, running, done, or cancelled.
 */
public enum RequestState
{
    INACTIVE, RUNNING, FINISHED, CANCELED
}
