/*
 * Checks that an error logged through the Log helper right after the application starts is
 * delivered to Sentry. The test writes the local AdPlatformServer's DSN into the app's
 * io.sentry.dsn meta-data before running Application.onCreate, then logs one error and searches
 * the events the server recorded for its message and level.
 */
package com.dradero.sentry_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dradero.tlplib.logging.Log;
import com.nornera.stub.AdPlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SentryTest {
  @Test public void errorLoggedAtStartReachesSentry() throws Exception {
    AdPlatformServer server = AdPlatformServer.shared();
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
      .applicationInfo.metaData.putString("io.sentry.dsn", server.sentryDsn());
    app.onCreate();
    Log.log(android.util.Log.ERROR, "Game", "boom");
    // The recorded events become the failure message, so a miss shows what did arrive.
    assertTrue(server.sentryEvents.toString(), server.sentryEvents.stream()
      .anyMatch(e -> e.contains("\"message\":\"boom\"") && e.contains("\"level\":\"error\"")));
  }
}
