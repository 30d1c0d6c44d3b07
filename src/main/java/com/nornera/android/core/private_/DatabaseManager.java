/*
 * Shares one DatabaseWrapper between callers by counting how many currently hold it. acquire opens
 * the database for the first holder and postpones a delayed close task, and release lowers the
 * count and schedules the close again when the count reaches zero. The close task, and
 * closeIfIdle, close only while no caller holds the database, so a holder never has its connection
 * closed underneath it. Every acquire that returns non-null must be matched by one release, or the
 * count never returns to zero and idle closing stops.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.DelayedRunnable;
import com.nornera.android.core.util.Validator;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager
{

  private static final int DEFAULT_TIMEOUT_SECONDS = 60;

  private DatabaseWrapper helper;
  private DelayedRunnable timer;
  /**
   * Changed only inside synchronized methods; the atomic type lets the close task read it as well.
   */
  private final AtomicInteger openCount = new AtomicInteger();
  /**
   * Held weakly, so if the handler is collected, handleError silently drops errors.
   */
  private WeakReference<Thread.UncaughtExceptionHandler> exceptionHandler;

  // Closes the database once nobody holds it anymore
  @SuppressWarnings("InnerClassFieldHidesOuterClassField")
  private Runnable closeTask = new Runnable()
  {
    @Override
    public void run()
    {
      try
      {
        synchronized (DatabaseManager.this)
        {
          Validator.notMainThread("Database methods should not be called on the main thread");
          // Checking the count under the same lock as acquire means a close that fires while a
          // holder exists does nothing.
          if (openCount.intValue() == 0 && helper != null && helper.isOpen())
          {
            helper.closeDatabase();
          }
        }
      }
      catch (Throwable throwable)
      {
        handleError(throwable);
      }
    }
  };

  public DatabaseManager(Context context,
                         String name,
                         SQLiteDatabase.CursorFactory factory,
                         int version,
                         Thread.UncaughtExceptionHandler exceptionHandler)
  {
    this.helper = new DatabaseWrapper(context, name, factory, version);
    if (exceptionHandler != null)
    {
      this.exceptionHandler = new WeakReference<>(exceptionHandler);
    }
  }

  public void setCallback(DatabaseCallback callback)
  {
    this.helper.setCallback(callback);
  }

  /**
   * Subclasses can override this to change the idle delay for both acquire and release.
   */
  protected int getTimeoutSeconds()
  {
    return DEFAULT_TIMEOUT_SECONDS;
  }

  /**
   * Returns null when opening fails or when it is called on the main thread, and the count is then
   * left unchanged.
   */
  @Nullable
  public synchronized DatabaseWrapper acquire()
  {
    try
    {
      Validator.notMainThread("Database methods should not be called on the main thread");

      // Only the first holder opens the database. Later holders reuse the connection that is
      // already open. The count goes up only once the open succeeded, so a failed open is tried
      // again by the next acquire.
      if (openCount.get() == 0)
      {
        // Opening new database
        helper.open();
      }
      openCount.incrementAndGet();

      if (timer != null)
      {
        timer.cancelAndClear();
      }

      // Each acquire cancels the previous timer and starts a new one, so the close task runs at
      // the earliest 60 seconds (by default) after the latest acquire.
      timer = new DelayedRunnable();
      timer.schedule(closeTask, getTimeoutSeconds(), TimeUnit.SECONDS);

      return helper;
    }
    catch (Throwable throwable)
    {
      handleError(throwable);
      return null;
    }
  }

  public synchronized void release()
  {
    try
    {
      Validator.notMainThread("Database methods should not be called on the main thread");
      // Not closing immediately, the close task runs after a timeout. The last release schedules it
      // again when it already ran while the database was held.
      if (openCount.decrementAndGet() == 0 && timer != null)
      {
        timer.schedule(closeTask, getTimeoutSeconds(), TimeUnit.SECONDS);
      }
    }
    catch (Throwable throwable)
    {
      handleError(throwable);
    }
  }

  /**
   * Closes at once rather than waiting for the timer, and clears the pending close task only when
   * it actually closed the database.
   */
  public void closeIfIdle()
  {
    synchronized (this)
    {
      try
      {
        Validator.notMainThread("Database methods should not be called on the main thread");
        if (openCount.intValue() == 0 && helper != null && helper.isOpen())
        {
          helper.closeDatabase();
          synchronized (this)
          {
            if (timer != null)
            {
              timer.cancelAndClear();
            }
          }
        }
      }
      catch (Throwable throwable)
      {
        handleError(throwable);
      }
    }
  }

  public final void handleError(Throwable error)
  {
    if (exceptionHandler != null)
    {
      Thread.UncaughtExceptionHandler handler = exceptionHandler.get();
      if (handler != null)
      {
        handler.uncaughtException(Thread.currentThread(), error);
      }
    }
  }
}
