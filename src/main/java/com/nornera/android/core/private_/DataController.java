/*
 * Buffers events in an EventStorage and uploads them in batches through a DataRequestor. setActive
 * starts or stops the scheduler, which is given this controller as its listener; onUpdate and
 * addEventWithCallback both send through sendStoredData. That method allows one send at a time by
 * way of the sending flag. processStoredData then works on a background thread: it checks
 * connectivity, loads the events, serializes them, checks the mobile-data size limit and hands the
 * payload to the requestor. After a successful send, deleteExpired removes the rows stamped before
 * the load that fed it.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.ThreadManager;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataController implements UpdateListener
{

  private static final String THREAD_NAME = "DataController";

  private static final String TAG = LogTags.getTag(DataController.class);
  private Context context;

  @VisibleForTesting
  public DataControllerConfig config;

  @VisibleForTesting
  public EventStorage storage;

  @VisibleForTesting
  public RecordSerializer processor;

  @VisibleForTesting
  public DataRequestor<byte[]> requestor;

  private Thread.UncaughtExceptionHandler exceptionHandler;
  /**
   * Written only by setActive and read by onUpdate, so a scheduler tick that arrives after
   * deactivation sends nothing.
   */
  private boolean running;
  /**
   * Shared by the timer path and the event-saving threads; compareAndSet on it decides which of
   * two concurrent attempts goes ahead.
   */
  private AtomicBoolean sending;
  private Scheduler scheduler;

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  protected DataController(DataControllerBuilder builder)
  {
    context = builder.context;
    config = builder.config;
    storage = builder.storage;
    processor = builder.processor;
    requestor = builder.requestor;
    exceptionHandler = builder.exceptionHandler;

    running = false;
    sending = new AtomicBoolean(false);

    // The thread name joins the controller id and THREAD_NAME, so two controllers with different
    // ids get different timer names.
    scheduler = new UpdateTimer(
            builder.context,
            config.getTentativeTransmissionsInterval(),
            config.getDataControllerId() + THREAD_NAME,
            this
    );
  }

  /**
   * Starting needs both isActive and an enabled config, but stopping needs only isActive false. A
   * disabled config can therefore block a start, yet it never keeps a running scheduler alive.
   */
  public void setActive(boolean isActive)
  {
    if (!running && isActive && config.isEnabled())
    {
      running = true;
      scheduler.schedule();
    }
    else if (running && !isActive)
    {
      running = false;
      scheduler.cancel();
    }

    // While the config is disabled, every call prunes expired rows. With the storage's initial
    // cutoff of Long.MAX_VALUE, a prune before any successful load removes every row whose
    // timestamp is below that value.
    if (!config.isEnabled())
    {
      storage.deleteExpired();
    }
  }

  public void addEvent(final int eventType, final Map<String, Serializable> attributes)
  {
    addEventWithCallback(eventType, attributes, false, null);
  }

  /**
   * Does nothing while the config is disabled, and the callback is then never called. With
   * onlyCallbackOnFlush true, every save triggers a send and the callback reports that send's
   * outcome. Otherwise a send starts only when the storage reports a status other than 1.
   */
  public void addEventWithCallback(final int eventType, final Map<String, Serializable> attributes, final boolean onlyCallbackOnFlush, final ResultCallback<byte[]> callback)
  {
    if (config.isEnabled())
    {
      ThreadManager.runOffMainThread(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            // saveEvent returns 1 when the store still has room, 2 when it is full and 3 when a
            // write failed. Both 2 and 3 lead to a send here.
            final int status = storage.saveEvent(eventType, attributes);
            // 1 means the event was saved and the storage is not full yet
            if (status != 1 || onlyCallbackOnFlush)
            {
              sendStoredData(new ResultCallback<byte[]>()
              {
                @Override
                public void onSuccess(byte[] result)
                {
                  if (onlyCallbackOnFlush && callback != null)
                  {
                    callback.onSuccess(result);
                  }
                }

                @Override
                public void onError(CoreException error)
                {
                  // A failed upload leaves the rows in place, so trimming keeps the store within
                  // its entry and size limits until a later send succeeds.
                  storage.trimEvents();

                  if (onlyCallbackOnFlush && callback != null)
                  {
                    callback.onError(error);
                  }
                }
              });
            }
          }
          catch (Throwable throwable)
          {
            // The early return keeps the immediate success below from also reaching a callback
            // that was just given an error.
            exceptionHandler.uncaughtException(Thread.currentThread(), throwable);
            if (callback != null)
            {
              callback.onError(new CoreException(throwable));
            }
            return;
          }
          // When onlyCallbackOnFlush is false, the caller gets an immediate success with a null
          // result once the event is saved, and never gets the send outcome.
          if (!onlyCallbackOnFlush && callback != null)
          {
            callback.onSuccess(null);
          }
        }
      });
    }
  }

  private void sendStoredData(final ResultCallback<byte[]> callback)
  {
    // Only one send at a time. A call made while a send is in progress is dropped, and its
    // callback gets an error.
    if (sending.compareAndSet(false, true))
    {
      processStoredData(new ResultCallback<byte[]>()
      {
        @Override
        public void onSuccess(byte[] result)
        {
          // Runs before the callback and before the flag is cleared, so the rows just uploaded are
          // gone before another send can load them.
          storage.deleteExpired();
          callback.onSuccess(result);
          sending.set(false);
        }

        @Override
        public void onError(CoreException error)
        {
          callback.onError(error);
          sending.set(false);
        }
      });
    }
    else
    {
      callback.onError(new CoreException("Error: Another send is in progress!"));
    }
  }

  private void processStoredData(@NonNull final ResultCallback<byte[]> callback)
  {
    ThreadManager.runOffMainThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // The connectivity check comes before loading, so an offline attempt never moves the
          // storage's cutoff.
          if (!NetworkUtils.isConnected(context))
          {
            callback.onError(new CoreException("Error: Please check internet connection!"));
            return;
          }

          final SparseArray<EventEntry> events = storage.loadEvents();
          // loadEvents returns null when reading fails, and that case is treated the same as an
          // empty store: a success with a null result.
          if (events == null || events.size() == 0)
          {
            callback.onSuccess(null);
            return;
          }

          Payload payload = processor.serialize(events);
          if (payload == null)
          {
            callback.onError(new CoreException("Error: Could not process storage dump data!"));
          }
          else if (payload.getData().length > config.getLimitWwanSize() && !NetworkUtils.isWifiConnected(context))
          {
            callback.onError(new CoreException("Error: Data is too big to be sent through mobile networks, try to connect to wifi!"));
          }
          else
          {
            requestor.send(payload, config.getService(), callback);
          }
        }
        catch (Throwable throwable)
        {
          // The callback gets the error first, so the sending flag is released even if reporting
          // the error then throws.
          callback.onError(new CoreException(throwable));
          reportError(Thread.currentThread(), throwable);
        }
      }
    });
  }

  @Override
  public void onUpdate()
  {
    if (running)
    {
      // The timer path ignores the outcome. Failures here do not trim the store, unlike failures
      // on the addEvent path.
      sendStoredData(new ResultCallback<byte[]>()
      {
        @Override
        public void onSuccess(byte[] result)
        {
        }

        @Override
        public void onError(CoreException error)
        {
        }
      });
      // A config that was disabled while the scheduler ran stops it after this final send.
      if (!config.isEnabled())
      {
        setActive(false);
      }
    }
  }

  @Override
  public void onError(Throwable throwable)
  {
  }

  public void reportError(Thread thread, Throwable throwable)
  {
    if (exceptionHandler != null)
    {
      exceptionHandler.uncaughtException(thread, throwable);
    }
  }

  /**
   * Collects the collaborators. build rejects a missing one before any controller exists, so the
   * constructor can use the config without null checks.
   */
  public static class DataControllerBuilder
  {
    private Context context;
    private DataControllerConfig config;
    private EventStorage storage;
    private RecordSerializer processor;
    private DataRequestor<byte[]> requestor;
    private Thread.UncaughtExceptionHandler exceptionHandler;

    public DataControllerBuilder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public DataControllerBuilder setConfig(DataControllerConfig config)
    {
      this.config = config;
      return this;
    }

    public DataControllerBuilder setStorage(EventStorage storage)
    {
      this.storage = storage;
      return this;
    }

    public DataControllerBuilder setProcessor(RecordSerializer processor)
    {
      this.processor = processor;
      return this;
    }

    public DataControllerBuilder setRequestor(DataRequestor<byte[]> requestor)
    {
      this.requestor = requestor;
      return this;
    }

    public DataControllerBuilder setExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler)
    {
      this.exceptionHandler = exceptionHandler;
      return this;
    }

    public DataController build()
    {
      Validator.notNull(context, "Context");
      Validator.notNull(config, "Data Controller Config");
      Validator.notNull(config.getDataControllerId(), "Id");
      Validator.notNull(storage, "Storage");
      Validator.notNull(processor, "Processor");
      Validator.notNull(requestor, "Requestor");
      Validator.notNull(exceptionHandler, "Uncaught Exception Handler");
      return new DataController(this);
    }
  }

}
