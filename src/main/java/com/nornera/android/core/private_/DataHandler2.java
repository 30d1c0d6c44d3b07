package com.nornera.android.core.private_;

/**
 * Receives each tick of an UpdateTimer, and the errors of a tick.
 */
public interface DataHandler2
{
    void onUpdate();

    void onError(Throwable throwable);
}
