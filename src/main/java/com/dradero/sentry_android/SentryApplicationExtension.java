/*
 * Application hook that starts Sentry in the pre-super creation step and then adds a SentryLogger
 * to the shared log list, so later log calls also reach Sentry. The other two hooks do nothing.
 */
package com.dradero.sentry_android;

import android.app.Application;
import android.content.Context;

import com.dradero.tlpgame_extended_application.IApplicationExtension;
import com.dradero.tlplib.logging.Log;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class SentryApplicationExtension implements IApplicationExtension {
  public void onCreatePreSuper(Application application) {
    Context ctx = application.getApplicationContext();
    Sentry.init(
      SentryAndroidBridge.getDSN(),
      new AndroidSentryClientFactory(ctx)
    );
    // Added only after Sentry.init, so the logger is never in the list before the client is set
    // up.
    Log.loggers.add(new SentryLogger());
  }

  public void onCreatePostSuper(Application application) { }
  public void onTerminate(Application application) { }
}
