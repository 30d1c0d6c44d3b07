package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Wraps a HandlerThread. Every post is silently dropped before start() and after stop().
 */
public class WorkerThread
{

  private HandlerThread thread;
  private Handler handler;
  private boolean started;
  private final String name;

  private Thread.UncaughtExceptionHandler exceptionHandler;

  public WorkerThread(String name, Thread.UncaughtExceptionHandler exceptionHandler)
  {
    this.name = name;
    this.exceptionHandler = exceptionHandler;
  }

  public WorkerThread(String name)
  {
    this.name = name;
  }

  /**
   * Calling this while already started does nothing. A thread that has been stopped is replaced
   * with a new one.
   */
  public void start()
  {
    if (!started)
    {
      thread = new HandlerThread(name);
      thread.start();
      // getLooper() blocks until the new thread has prepared its looper, so the handler is bound
      // to a live looper.
      handler = new Handler(thread.getLooper());
      if (exceptionHandler != null)
      {
        thread.setUncaughtExceptionHandler(exceptionHandler);
      }
      started = true;
    }
  }

  /**
   * Null until start() has been called.
   */
  public Handler getHandler()
  {
    return handler;
  }

  public Looper getLooper()
  {
    return handler.getLooper();
  }

  /**
   * Posts the provided runnable to the front of the message queue. The handler must be
   * started before invoking this method.
   *
   * @param runnable The runnable
   */
  public void postAtFront(Runnable runnable)
  {
    if (started)
    {
      handler.postAtFrontOfQueue(runnable);
    }
  }

  /**
   * Posts the provided runnable to the message queue. The handler must be
   * started before invoking this method.
   *
   * @param runnable The runnable
   */
  public void post(Runnable runnable)
  {
    if (started)
    {
      handler.post(runnable);
    }
  }

  /**
   * Posts a runnable to the message queue with a given delay. The handler must be
   * started before invoking this method.
   */
  public void postDelayed(Runnable runnable, long delay, TimeUnit timeUnit)
  {
    if (started)
    {
      // Only units other than milliseconds need converting. For example, 2 SECONDS becomes 2000.
      long millis = delay;
      if (timeUnit != TimeUnit.MILLISECONDS)
      {
        millis = timeUnit.toMillis(delay);
      }
      handler.postDelayed(runnable, millis);
    }
  }

  /**
   * quit() ends the looper without running queued messages, including delayed ones.
   */
  public void stop()
  {
    if (started)
    {
      started = false;
      thread.quit();
    }
  }

  /**
   * Requires a prior start(), because it reads the old thread's name. The old thread is stopped
   * and the new one is not started here, so posts are dropped until start() is called again.
   */
  public void restart()
  {
    stop();
    this.thread = new HandlerThread(thread.getName());
    this.handler = null;
  }
}
