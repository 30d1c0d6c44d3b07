package com.nornera.android.core.private_;

/**
 * Runs a task periodically.
 */
public interface Scheduler
{
    void schedule();

    void cancel();

    void setInterval(long intervalMillis);
}
