package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.core.private_.ConfigManager;
import com.nornera.android.core.private_.ServiceRegistry;
import com.nornera.android.location.visits.LocationExceptionHandler;
import com.nornera.android.location.visits.LocationModuleLocator;
import com.nornera.android.location.visits.LocationTracker;
import com.nornera.android.location.visits.LocationTrackerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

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
    assertTrue(LocationModuleLocator.getLocationTracker() instanceof LocationTrackerImpl);
    assertEquals(1, locations.getLocationRequests(LocationManager.PASSIVE_PROVIDER).size());
  }

  @Test public void startWithoutConsentLeavesTrackingOff() {
    start(false);
    assertTrue(LocationModuleLocator.getLocationTracker() instanceof LocationTrackerImpl);
    assertTrue(locations.getLocationRequests(LocationManager.PASSIVE_PROVIDER).isEmpty());
  }

  @Test public void refreshesAtMostOnceIn60Minutes() {
    start(false);
    LocationTracker tracker = LocationModuleLocator.getLocationTracker();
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

  /** The tracker asks through the SDK's activity hosting LocationExceptionHandler; only a new grant refreshes. */
  @Test public void permissionGrantedThroughSdkActivityRefreshesOnce() {
    start(false);
    String coarse = Manifest.permission.ACCESS_COARSE_LOCATION;
    Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    LocationModuleLocator.getLocationTracker().requestPermission(game, false);
    Fragment screen = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
      .getFragmentManager().findFragmentById(android.R.id.content);
    assertTrue(screen instanceof LocationExceptionHandler);
    assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
    shadowOf(app).grantPermissions(coarse);
    screen.onRequestPermissionsResult(1, new String[] {coarse}, new int[] {PackageManager.PERMISSION_GRANTED});
    idle();
    assertEquals(1, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    // Already held: nothing is asked and nothing refreshes.
    LocationModuleLocator.getLocationTracker().requestPermission(game, false);
    idle();
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals(1, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
  }
}
