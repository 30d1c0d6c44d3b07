/*
 * Runs a subclass's execute() through perform() unless it was cancelled first, and tracks whether
 * the task is pending, running or finished. The object's monitor guards the three flags. A
 * ReentrantLock is held for the whole of perform(), so cancelIfPending() waits for a running task
 * and then leaves it alone.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseTask implements Runnable
{

  private boolean cancelled;
  private boolean finished;
  private boolean running;
  private ReentrantLock lock;
  /**
   * Defaults to construction time on the elapsedRealtime clock; getElapsedMillis() measures from
   * here.
   */
  private long startTime = SystemClock.elapsedRealtime();

  protected BaseTask()
  {
    lock = new ReentrantLock();
  }

  @Override
  public void run()
  {
    try
    {
      synchronized (this)
      {
        if (!cancelled)
        {
          running = true;
        }
      }

      // Taken after running is set, so a cancelIfPending() arriving during perform() blocks here
      // and afterwards finds finished true.
      lock.lock();

      if (running)
      {
        perform();
      }

      synchronized (this)
      {
        running = false;
        // Set even when a cancelled task skipped perform().
        finished = true;
      }
    }
    finally
    {
      if (lock.isHeldByCurrentThread())
      {
        lock.unlock();
      }
    }
  }

  long getElapsedMillis()
  {
    return SystemClock.elapsedRealtime() - startTime;
  }

  /**
   * Must be an SystemClock.elapsedRealtime() value, because getElapsedMillis() subtracts it from
   * that clock.
   */
  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public synchronized void cancel()
  {
    cancelled = true;
  }

  public boolean isRunning()
  {
    return running;
  }

  public boolean isFinished()
  {
    return finished;
  }

  boolean isCancelled()
  {
    return cancelled;
  }

  public void cancelIfPending()
  {
    try
    {
      lock.lock();

      synchronized (this)
      {
        if (!running && !finished)
        {
          cancelled = true;
        }
      }
    }
    finally
    {
      if (lock.isHeldByCurrentThread())
      {
        lock.unlock();
      }
    }
  }

  /**
   * Runs the task's work; subclasses may wrap execute() here.
   */
  public void perform()
  {
    execute();
  }

  protected abstract void execute();

}
