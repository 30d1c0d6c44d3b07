package com.nornera.android.core.schedulers.job_scheduler;

import android.content.Context;

/**
 * Decides whether a job whose alarm arrived may run now; when it may not, the scheduler retries
 * it with backoff.
 */
public class JobConditionChecker
{
    /**
     * A job declares no run conditions of its own, so every job found by the scheduler may run.
     */
    public boolean areConditionsMet(Context context, Job job)
    {
        // Returning false here would send the job into the scheduler's backoff retry instead of
        // running it.
        return true;
    }
}
