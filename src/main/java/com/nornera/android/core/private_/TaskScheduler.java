package com.nornera.android.core.private_;

/**
 * A generic interface to schedule a process, independent of the underlying scheduling API.
 */
public interface TaskScheduler
{

    /**
     * Schedule a process
     * @param info - TaskInfo for the process to schedule.
     * @return true if the process was scheduled successfully, false otherwise.
     */
    boolean schedule(TaskInfo info);

    /**
     * Cancel the process with the specified id.
     * @param jobId the id of the process to cancel.
     */
    void cancel(int jobId);

    /**
     * Check if a process with the specified id has been scheduled.
     * @param jobId the id of the process to check.
     * @return true if the process has been scheduled, false otherwise.
     */
    boolean isScheduled(int jobId);
}
