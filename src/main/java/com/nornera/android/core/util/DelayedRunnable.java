package com.nornera.android.core.util;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Customized Runnable that stores the time that is missing to be executed and the schedule state,
 * so it can be reschedule or canceled using this information.
 */
public class DelayedRunnable implements Runnable
{
  /**
   * The task is kept after cancel and reset, so reschedule can run the same task with the
   * remaining delayMillis.
   */
  private Runnable task;
  private boolean scheduled;
  private boolean executed;
  private long scheduledAt;
  private long delayMillis;
  private FutureTask<?> future;

  /**
   * Schedule the task (only if it's not already scheduled and the delay is positive)
   * @param task the task to be scheduled
   * @param millis delay before the task is executed
   * @param unit the time unit of the delay parameter
   * @return true if the task was scheduled successfully, false otherwise
   */
  public synchronized boolean schedule(@NonNull Runnable task, long millis, @NonNull TimeUnit unit)
  {
    boolean success = false;

    // A non-positive delay is refused, so reschedule returns false once the remaining time has
    // reached 0.
    if (scheduled == false && millis > 0)
    {
      this.task = task;
      this.scheduled = true;
      this.executed = false;
      this.scheduledAt = SystemClock.elapsedRealtime();
      // The positive check is made before conversion, so 500 MICROSECONDS passes the check and is
      // scheduled with a delay of 0 ms.
      this.delayMillis = unit == TimeUnit.MILLISECONDS ? millis : unit.toMillis(millis);
      // This object, not the task, is scheduled, so run() can check the scheduled flag before
      // running the task.
      this.future = (FutureTask<?>) ThreadManager.scheduleDelayed(
          this, delayMillis, TimeUnit.MILLISECONDS);

      success = true;
    }
    return success;
  }

  /**
   * Cancel the scheduled task (only if it is already scheduled and it didn't executed yet)
   * @return true if the task was canceled, false otherwise
   */
  public synchronized boolean cancel()
  {
    boolean success = false;
    long now;

    if (scheduled == true)
    {
      // Clearing the flag under the lock makes a run() that has already fired, but has not yet
      // taken the lock, return without running the task.
      scheduled = false;

      // calculates the remaining time
      future.cancel(false);  // cancel as soon as possible
      now = SystemClock.elapsedRealtime();
      // Remaining time is the delay minus the elapsed time, floored at 0. For example, a 5000 ms
      // delay cancelled after 1200 ms leaves 3800.
      delayMillis = Math.max(0, delayMillis - (now - scheduledAt));

      success = true;
    }
    return success;
  }

  /**
   * Reschedule the task with the remaining time (only if it is not scheduled and some time remains)
   * @return true if the task was successfully rescheduled, false otherwise
   */
  public synchronized boolean reschedule()
  {
    // After cancelAndClear or reset, delayMillis is 0, so this returns false.
    return schedule(this.task, delayMillis, TimeUnit.MILLISECONDS);
  }

  /**
   * Reset the time and state of the task (only if it is not scheduled)
   * @return true if the task was successfully reset, false otherwise
   */
  public synchronized boolean reset()
  {
    boolean success = false;

    if (scheduled == false)
    {
      delayMillis = 0;
      executed = false;
      scheduledAt = 0;

      success = true;
    }

    return success;
  }

  /**
   * Cancel the scheduled task (if available) and clear the remaining time
   * @return true if the task was successfully canceled and reset, false if the task was not scheduled
   */
  public synchronized boolean cancelAndClear()
  {
    boolean success = false;

    if (scheduled == true)
    {
      if (future != null)
      {
        future.cancel(false);
      }
      scheduled = false;
      delayMillis = 0;

      success = true;
    }
    return success;
  }

  /**
   * Executes the scheduled task
   */
  @Override
  public void run()
  {
    // Only the state change is locked. task.run() runs outside the lock, so a long task does not
    // block cancel or isScheduled.
    synchronized (this)
    {
      if (!scheduled)
      {
        return;
      }

      scheduled = false;
      executed = true;
    }

    if (task != null) task.run();
  }

  /**
   * Attemps to cancel and clear if the task wasn't executed yet
   * @return true if the task wasn't executed yet, false otherwise
   */
  public synchronized boolean cancelIfNotExecuted()
  {
    // Returns true for a task that has never run, even if nothing was scheduled, because
    // cancelAndClear's result is ignored.
    boolean notExecuted = !executed;
    if (notExecuted)
    {
      cancelAndClear();
    }

    return notExecuted;
  }

  /**
   * Verify if the task is scheduled to be executed
   *
   * @return true if the task is waiting to be executed, false otherwise
   */
  public synchronized boolean isScheduled()
  {
    return scheduled;
  }

  /**
   * Verify if the task has executed
   *
   * @return true if the task has executed, false otherwise
   */
  public synchronized boolean isExecuted() { return executed; }
}
