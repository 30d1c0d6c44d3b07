package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.nornera.android.core.permissions.DefaultPermissionsManager;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.private_.ConfigManager;
import com.nornera.android.core.private_.ServiceRegistry;
import com.nornera.android.location.visits.LocationModuleLocator;
import com.nornera.android.location.visits.LocationTracker;
import com.nornera.android.location.visits.LocationTrackerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InLocoTest {
  final Application app = RuntimeEnvironment.getApplication();
  final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

  @Before public void freshSdk() {
    ServiceRegistry.reset();
    ConfigManager.reset(app);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
  }

  /** The game's Application starts with the consent stored as given. */
  void start(boolean consent) {
    app.getSharedPreferences("NorneRaDataMonetization", Context.MODE_PRIVATE).edit().putBoolean("hasConsent", consent).commit();
    app.onCreate();
    idle();
  }

  static void idle() {
    for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test public void startWithConsentRegistersModuleAndTracks() {
    start(true);
    assertTrue(LocationModuleLocator.getLocationUpdater() instanceof LocationTrackerImpl);
    assertEquals(1, locations.getLocationRequests(LocationManager.PASSIVE_PROVIDER).size());
  }

  @Test public void startWithoutConsentLeavesTrackingOff() {
    start(false);
    assertTrue(LocationModuleLocator.getLocationUpdater() instanceof LocationTrackerImpl);
    assertTrue(locations.getLocationRequests(LocationManager.PASSIVE_PROVIDER).isEmpty());
  }

  @Test public void refreshesAtMostOnceIn60Minutes() {
    start(false);
    LocationTracker tracker = LocationModuleLocator.getLocationUpdater();
    tracker.refreshLocation();
    idle();
    tracker.refreshLocation();
    idle();
    assertEquals(1, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    ShadowSystemClock.advanceBy(Duration.ofMinutes(60));
    tracker.refreshLocation();
    idle();
    assertEquals(2, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    // A timestamp stored before a reboot is later than the clock: it does not hold refreshes back.
    ConfigManager.getInstance(app).getBucket("com.nornera.android.location.receiver.LocationBroadcastReceiver")
      .putLong("localization_timestamp", SystemClock.elapsedRealtime() + 1000).commit();
    tracker.refreshLocation();
    idle();
    assertEquals(3, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
  }

  @Test public void permissionRequestRefreshesOnlyWhenJustGranted() {
    for (final boolean changed : new boolean[] {false, true}) {
      final PermissionResult result = new PermissionResult(true, changed);
      new LocationTrackerImpl(app, null, new DefaultPermissionsManager(null, null) {
        @Override public void requestPermissions(Context context, String[] permissions, boolean showErrorMessage, PermissionsListener listener) {
          listener.onPermissionRequestCompleted(new HashMap<>(Collections.singletonMap(permissions[0], result)));
        }
      }).requestPermission(null, false);
    }
    idle();
    assertEquals(1, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
  }
}
