package com.dradero.sentry_android;

import android.app.Application;
import android.content.pm.PackageManager;

import com.dradero.tlpgame_extended_application.ExtendedApplication;

/**
 * The Sentry settings the game ships in its manifest.
 */
public class SentryAndroidBridge {
  /**
   * The DSN in the application's meta-data "io.sentry.dsn"; an empty one leaves Sentry to its own
   * lookup (system property sentry.dsn, environment SENTRY_DSN), else it sends nothing.
   */
  public static String getDSN() {
    // Set in ExtendedApplication.onCreate before the extensions run, so this only works after
    // that.
    Application app = ExtendedApplication.instance;
    try {
      return app.getPackageManager()
        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
        .metaData.getString("io.sentry.dsn");
    } catch (PackageManager.NameNotFoundException e) {
      // The app's own package is always installed, so this is not expected; it is rethrown
      // unchecked.
      throw new IllegalStateException(e);
    }
  }
}
