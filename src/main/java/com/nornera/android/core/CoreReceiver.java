package com.nornera.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.schedulers.job_scheduler.JobScheduler;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.InstanceRegistry;
import com.nornera.android.core.util.ThreadManager;

/**
 * This class is used by the scheduler module to receive the start job intents.
 */
public class CoreReceiver extends BroadcastReceiver
{

  /**
   * Created lazily on the first broadcast and then reused for every later one this receiver
   * instance gets.
   */
  private CoreReceiver.Handler handler;

  /**
   * This method will be called when an alarm is launched.
   *
   * @param context A Context of the application package implementing this class.
   * @param intent  The Intent being received.
   */
  @Override
  public final void onReceive( Context context, Intent intent )
  {
    if ( handler == null )
    {
      // A factory registered for Handler takes precedence over the default, so a replacement
      // handler can be injected.
      handler = CoreReceiver.Handler.create();
    }
    handler.onReceive( context, intent );
  }

  /**
   * This class is responsible for handling the alarms and implements the thread's uncaught
   * exception interface.
   */
  public static class Handler implements Thread.UncaughtExceptionHandler
  {

    private final String tag = LogTags.getTag( Handler.class );

    static Handler create()
    {
      // With no factory registered, create() falls back to a plain Handler.
      Factories.InstanceFactory factory = ( Factories.InstanceFactory ) InstanceRegistry.getFactory( Handler.class );
      return factory == null ?
          new Handler() :
          ( Handler ) factory.create();
    }

    @VisibleForTesting
    protected void onReceive( final Context context, final Intent intent )
    {
      // When the SDK module is invalid the broadcast is dropped, and no job work is started.
      if ( Environment.CoreModulesManager.SDK.isValid() )
      {
        // The work runs on the pool rather than in onReceive, and this handler gets any exception
        // thrown by the task.
        ThreadManager.submitSafely( new Runnable()
        {
          @Override
          public void run()
          {
            String action = intent.getAction();
            // A broadcast with no action is ignored.
            if ( action != null )
            {
              // Actions other than these two fall through silently.
              switch ( action )
              {
                case "com.nornera.android.9YYWSTGWKXE6QF8UUAYJ":
                  JobScheduler.onReceive( context, intent );
                  break;
                case "com.nornera.android.O4B3O4NJHA6745W3VSFO":
                  JobScheduler.onReceiveRecovery( context );
                  break;
              }
            }
          }
        }, this );
      }
    }

    @Override
    public void uncaughtException( Thread thread, Throwable ex )
    {
      // Any uncaught failure from the job handling is reported as a critical error against the SDK
      // module.
      CriticalErrorManager.notifyError( tag, ex, Environment.CoreModulesManager.SDK, true );
    }

  }

}
