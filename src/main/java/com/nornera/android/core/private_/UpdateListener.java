package com.nornera.android.core.private_;

/**
 * Receives each tick of an UpdateTimer, and the errors of a tick.
 */
public interface UpdateListener
{
    void onUpdate();

    void onError(Throwable throwable);
}
