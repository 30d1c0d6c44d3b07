package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utility class for throttling operations.
 *
 *
 * Throttling ensures the execution of an operation in a given time distance and do not allow it
 * to run simultaneously in different threads.
 */
public final class ThrottleGate
{
  private AtomicBoolean running;
  private long lastRunMillis;
  private long intervalMillis;

  public ThrottleGate(long intervalMillis)
  {
    this.intervalMillis = intervalMillis;
    this.running = new AtomicBoolean(false);
  }

  /**
   * Returns true only if no other caller holds the gate and more than intervalMillis have passed
   * since the last markExecuted. A true result leaves the gate held until markExecuted or reset.
   */
  public boolean tryAcquire()
  {
    if (running.compareAndSet(false, true))
    {
      long now = System.currentTimeMillis();
      if (now - lastRunMillis > intervalMillis)
      {
        return true;
      }
      else
      {
        // Releases the gate at once when the interval has not passed, so later callers can retry.
        running.set(false);
      }
    }

    return false;
  }

  public void markExecuted()
  {
    // The time is stored before the gate is released, so the next holder sees it.
    lastRunMillis = System.currentTimeMillis();
    running.set(false);
  }

  public void reset()
  {
    running.set(false);
    // A last run time of 0 makes the next tryAcquire pass the interval check.
    lastRunMillis = 0;
  }
}
