package com.dradero.tlpgame_extended_application;

import android.app.Application;

import com.dradero.sentry_android.SentryApplicationExtension;

/**
 * The game's Application: runs each registered extension around its own start and end.
 */
public class ExtendedApplication extends Application {
  /** The running application, for code that is called without a context. */
  public static Application instance;

  private final IApplicationExtension[] extensions = {
    new SentryApplicationExtension(),
    new com.dradero.nornera_data_monetization.NorneraDataMonetizationApplicationExtension(),
  };

  @Override public void onCreate() {
    // Set first so the extensions, and code they start, can reach the application without a
    // context.
    instance = this;
    // Each hook goes over the extensions in the array's order, before and after Application's own
    // onCreate.
    for (IApplicationExtension extension : extensions) extension.onCreatePreSuper(this);
    super.onCreate();
    for (IApplicationExtension extension : extensions) extension.onCreatePostSuper(this);
  }

  @Override public void onTerminate() {
    // Extensions end before super.onTerminate runs.
    for (IApplicationExtension extension : extensions) extension.onTerminate(this);
    super.onTerminate();
  }
}
