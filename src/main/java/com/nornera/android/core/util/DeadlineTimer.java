/*
 * Runs a task once after a deadline on the elapsed-realtime clock, by checking again in capped
 * steps rather than waiting once for the whole delay. setDeadlineIn starts a chain of checks if
 * none is active. Each check either schedules the next one or, once the deadline has passed,
 * submits the task. Work goes to the given scheduler, or to ThreadManager when none was given, and
 * all state is guarded by the instance lock.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class DeadlineTimer {

    private static final long MIN_INTERVAL_MS = 10 * 1000L;

    private TaskScheduler scheduler;

    private Runnable checkRunnable;
    private Runnable task;
    private boolean checking;
    private long deadlineMs;
    /**
     * Upper bound on a single wait between checks.
     */
    private long maxStepMs;

    DeadlineTimer(Runnable task) {
        this(null, task);
    }

    public DeadlineTimer(TaskScheduler scheduler, Runnable task) {
        this.scheduler = scheduler;
        this.task = task;
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                check();
            }
        };
    }

    public synchronized void setDeadlineIn(long deadlineMs) {
        this.deadlineMs = SystemClock.elapsedRealtime() + deadlineMs;
        // Example: a 60 s deadline gives max(6000, 10000) = 10000 ms steps, and a 300 s deadline
        // gives 30000 ms steps.
        maxStepMs = Math.max(deadlineMs / 10, MIN_INTERVAL_MS);

        // A pending check reads the new deadline when it runs, so only one chain of checks is
        // active at a time.
        if (!checking) {
            checking = true;
            check();
        }
    }

    public synchronized void cancel() {
        // Zero means no deadline, so the pending check ends the chain without running the task.
        deadlineMs = 0;
    }

    private synchronized void check() {
        long timeRemaining = remainingMs();
        if (deadlineMs != 0) {
            if (timeRemaining > 0) {
                postCheck(timeRemaining, TimeUnit.MILLISECONDS);
            } else {
                deadlineMs = 0;
                runTask();
                checking = false;
            }
        } else {
            checking = false;
        }
    }

    private void postCheck(long delay, TimeUnit timeUnit) {
        if (scheduler != null) {
            scheduler.schedule(checkRunnable, delay, timeUnit);
        } else {
            ThreadManager.scheduleDelayed(checkRunnable, delay, timeUnit);
        }
    }

    private void runTask() {
        if (scheduler != null) {
            scheduler.submit(task);
        } else {
            ThreadManager.submit(task);
        }
    }

    private long remainingMs() {
        // Capped at maxStepMs so a long wait is split into steps; zero or a negative value means
        // the deadline has passed.
        return Math.min(deadlineMs - SystemClock.elapsedRealtime(), maxStepMs);
    }
}
