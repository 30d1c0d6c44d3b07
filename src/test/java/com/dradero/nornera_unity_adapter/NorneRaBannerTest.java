/*
 * Runs the SDK's banner adapter through its whole life against the local ad platform server:
 * construction requests an ad, the markup lands in an AdWebView inside the AdView, and the test
 * fires onPageFinished itself. Main-looper time is moved with idleFor to reach viewability and
 * refresh, while waitFor polls for work done on network threads. Each test starts from
 * Unity.freshSdk, so the server answers normally and the SDK is reset first.
 */
package com.dradero.nornera_unity_adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradero.Unity;
import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.stub.AdPlatformServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The NorneRa banner as Unity runs it, against the ad platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NorneRaBannerTest {
  final List<String> calls = new ArrayList<>();
  AdPlatformServer server;

  @Before public void startSdk() throws Exception {
    server = Unity.freshSdk();
  }

  @Test public void bannerLoadsShowsBecomesViewableAndRefreshes() throws Exception {
    Activity activity = Unity.start();
    Banner banner = new Banner(false, true, Unity.listener(AdViewListenerInterface.class, calls));
    AdView view = (AdView) Unity.lastBanner(activity);
    // With false as the first argument, the AdView is laid out at the bottom and centred
    // horizontally.
    assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
    banner.setVisibility(true);

    ShadowWebView web = shadowOf(waitForWebView(view));
    // The markup carries a link on the server's /track/landing/ path, which the later steps parse.
    assertTrue(web.getLastLoadDataWithBaseURL().data.contains(server.getBaseUrl() + "/track/landing/"));
    assertEquals(0, ((ViewGroup.MarginLayoutParams) waitForWebView(view).getLayoutParams()).leftMargin); // smart banner: full width
    finishLoading(view);
    assertEquals(Arrays.asList("onAdViewReady"), calls);
    assertTrue(banner.isLoaded());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // in view for the viewability time
    String first = web.getLastLoadDataWithBaseURL().data;
    // (?s) lets .* cross line breaks; markup holding /track/landing/42" yields 42, the ad's id,
    // which is used to build the exact tracking paths.
    String ad = first.replaceAll("(?s).*/track/landing/(\\d+).*", "$1");
    Unity.waitFor(() -> received("/track/viewability/" + ad) && received("/track/impression/" + ad));

    // Advancing 30 s of main-looper time fires the refresh, which requests a second ad.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the config's refresh interval
    // The refresh is detected by the web view's markup differing from the first ad's.
    Unity.waitFor(() -> !web.getLastLoadDataWithBaseURL().data.equals(first));
    finishLoading(view);
    assertEquals(Arrays.asList("onAdViewReady", "onAdViewReady"), calls);

    AdWebView webView = waitForWebView(view); // a link opens the SDK's activity only just after a touch
    // The greedy leading .* makes this take the last href in the markup.
    String landing = web.getLastLoadDataWithBaseURL().data.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, landing);
    // Without a touch before it, following the link starts no activity.
    assertNull(shadowOf(activity).getNextStartedActivity());
    // An ACTION_DOWN at (1, 1) with zero times and meta state counts as the user's touch.
    webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, landing);
    assertEquals(AdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    banner.onPause();
    banner.onResume();
    // Idling runs any work posted to the main looper before the shadow's pause and resume flags
    // are checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(web.wasOnPauseCalled() && web.wasOnResumeCalled());
    banner.destroy();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(web.wasDestroyCalled());
    assertFalse(banner.isLoaded());
    assertEquals(0, view.getChildCount()); // the ad's content view is released
  }

  @Test public void aBannerDestroyedWhileItsAdIsOnTheWayTakesNoAd() throws Exception {
    Activity activity = Unity.start();
    // The server comes from AdPlatformServer.shared(), so its list may hold earlier tests'
    // requests; skip(before) ignores them.
    int before = server.getReceived().size();
    Banner banner = new Banner(false, true, Unity.listener(AdViewListenerInterface.class, calls));
    AdView view = (AdView) Unity.lastBanner(activity);
    banner.destroy();
    Unity.waitFor(() -> server.getReceived().stream().skip(before).anyMatch(r -> r.path.endsWith("/ad_for")));
    // Gives the answer at most 20 rounds of 50 ms, about a second, to arrive; the loop ends early
    // if a child appears, and the assert below then fails.
    for (int i = 0; i < 20 && view.getChildCount() == 0; i++) { // the answer's time to arrive
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    assertEquals(0, view.getChildCount());
    assertFalse(banner.isLoaded());
  }

  @Test public void aServerErrorReachesUnityAsText() throws Exception {
    Unity.start();
    // From here on every request is answered with 500; Unity.freshSdk sets it back before the next
    // test.
    server.failWith(500);
    new Banner(true, true, Unity.listener(AdViewListenerInterface.class, calls));
    Unity.waitFor(() -> !calls.isEmpty());
    // The error reaches Unity as its name in text.
    assertEquals(Arrays.asList("onAdError INTERNAL_ERROR"), calls);
  }

  /**
   * The AdView's first child is a container whose first child is the AdWebView; this waits until
   * both exist.
   */
  AdWebView waitForWebView(AdView view) throws Exception {
    Unity.waitFor(() -> view.getChildCount() > 0 && ((ViewGroup) view.getChildAt(0)).getChildCount() > 0);
    return (AdWebView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
  }

  /** The renderer's part: the markup has loaded. */
  void finishLoading(AdView view) throws Exception {
    AdWebView web = waitForWebView(view);
    shadowOf(web).getWebViewClient().onPageFinished(web, null);
  }

  /**
   * An exact match, so the ad id must be equal rather than a prefix.
   */
  boolean received(String path) {
    return server.getReceived().stream().anyMatch(r -> r.path.equals(path));
  }
}
