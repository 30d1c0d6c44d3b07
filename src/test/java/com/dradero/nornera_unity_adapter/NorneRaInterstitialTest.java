/*
 * Runs the SDK's interstitial adapter: loadAd fetches an ad from the local server, finishLoading
 * reaches the adapter's InterstitialAd by reflection and fires onPageFinished on its web views,
 * and show starts AdActivity. The test builds that activity from the started intent because
 * Robolectric launches none. It also checks the errors Unity sees when showing without a ready ad
 * and when the server fails, and that an instance whose load failed can load again. Unity.freshSdk
 * resets the server and the SDK before each test.
 */
package com.dradero.nornera_unity_adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.dradero.Unity;
import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.fullscreen.FullscreenAdView;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.stub.AdPlatformServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The NorneRa interstitial as Unity runs it, shown in the SDK's activity. */
@RunWith(RobolectricTestRunner.class)
public class NorneRaInterstitialTest {
  final List<String> calls = new ArrayList<>();
  AdPlatformServer server;

  @Before public void startSdk() throws Exception {
    server = Unity.freshSdk();
  }

  @Test public void interstitialLoadsOpensInTheSdkActivityAndCloses() throws Exception {
    Activity activity = Unity.start();
    Interstitial interstitial = new Interstitial(Unity.listener(InterstitialListenerInterface.class, calls));
    interstitial.loadAd();
    // finishLoading returns the FullscreenAdView so it can be found again inside AdActivity.
    FullscreenAdView view = finishLoading(interstitial);
    assertEquals(Arrays.asList("onAdReady"), calls);

    interstitial.show();
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
    AdActivity sdkActivity = Robolectric.buildActivity(AdActivity.class, started).setup().get();
    // assertSame shows that the very same view object is placed in AdActivity's content.
    assertSame(view, ((ViewGroup) sdkActivity.findViewById(android.R.id.content)).getChildAt(0));
    assertEquals(Arrays.asList("onAdReady", "onAdOpened"), calls);

    // The close control is found as whichever child is a Button; clicking it finishes AdActivity
    // and sends onAdClosed.
    for (int i = 0; i < view.getChildCount(); i++) {
      if (view.getChildAt(i) instanceof Button) view.getChildAt(i).performClick(); // the close control
    }
    assertTrue(sdkActivity.isFinishing());
    // A second show after closing reports INVALID_REQUEST instead of opening the ad again.
    interstitial.show(); // one ad per instance
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("onAdReady", "onAdOpened", "onAdClosed", "onAdError INVALID_REQUEST"), calls);
  }

  @Test public void showBeforeALoadAndAFailedLoadReportErrors() throws Exception {
    Unity.start();
    // Showing an interstitial that never loaded reports INVALID_REQUEST.
    new Interstitial(Unity.listener(InterstitialListenerInterface.class, calls)).show();
    server.failWith(500);
    Interstitial interstitial = new Interstitial(Unity.listener(InterstitialListenerInterface.class, calls));
    interstitial.loadAd();
    // Waits for both errors, since the failed load is answered on a network thread.
    Unity.waitFor(() -> calls.size() == 2);
    assertEquals(Arrays.asList("onAdError INVALID_REQUEST", "onAdError INTERNAL_ERROR"), calls);

    server.failWith(0); // the same interstitial loads again once the server answers
    // Reloading the same instance after a failure still works once the server answers normally.
    interstitial.loadAd();
    finishLoading(interstitial);
    Unity.waitFor(() -> calls.size() == 3);
    assertEquals("onAdReady", calls.get(2));
  }

  /** Waits for the ad's markup in the SDK's web view and does the renderer's part: the page has loaded. */
  public static FullscreenAdView finishLoading(Interstitial interstitial) throws Exception {
    // Reads the private field interstitialAd by reflection; if that field is renamed, this throws
    // NoSuchFieldException.
    Field field = Interstitial.class.getDeclaredField("interstitialAd");
    field.setAccessible(true);
    InterstitialAd ad = (InterstitialAd) field.get(interstitial);
    // getAdView stays null until the ad's answer has been handled.
    Unity.waitFor(() -> ad.getAdView() != null);
    // Each AdWebView child gets onPageFinished, while other children such as the close Button are
    // skipped.
    for (int i = 0; i < ad.getAdView().getChildCount(); i++) {
      if (ad.getAdView().getChildAt(i) instanceof AdWebView) {
        AdWebView web = (AdWebView) ad.getAdView().getChildAt(i);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
      }
    }
    return ad.getAdView();
  }
}
