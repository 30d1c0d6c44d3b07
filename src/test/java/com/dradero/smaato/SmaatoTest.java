/*
 * Drives the banner wrapper the way the Unity side does: Unity.start gives an activity, and the
 * Banner constructor places a BannerView in it. Each setter on the wrapper is then checked against
 * the view's ad settings, user settings and reload fields. A click and a failing reload check that
 * both listener proxies record their calls, in order, into one shared list.
 */
package com.dradero.smaato;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dradero.Unity;
import com.dradero.smaato.banner.Banner;
import com.smaato.soma.AdDimension;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmaatoTest {
  /**
   * Both Unity.listener proxies write here, so the last assertion checks the order of calls across
   * the two listeners.
   */
  final List<String> calls = new ArrayList<>();

  @Test public void unityRunsSmaatoBanner() {
    Activity activity = Unity.start();
    Banner banner = new Banner(activity, 11, 22, false, 1, true,
      Unity.listener(BannerStateListener.class, calls), true, Unity.listener(IUnitySmaatoListener.class, calls));
    BannerView view = (BannerView) Unity.lastBanner(activity);
    banner.setKeywordList("games");
    banner.setSearchQuery("puzzle");
    banner.setLocationUpdateEnabled(true);
    banner.setAutoReloadFrequency(60);
    banner.setAutoReloadEnabled(true);
    // The expected values line up one to one with the fields read below: 11 and 22 are the
    // publisher and adspace ids passed to the constructor.
    assertEquals(Arrays.asList(11, 22, AdDimension.MEDIUMRECTANGLE, true, "games", "puzzle", true, 60, true),
      Arrays.asList(view.adSettings.publisherId, view.adSettings.adspaceId, view.adSettings.adDimension,
        view.userSettings.coppa, view.userSettings.keywordList, view.userSettings.searchQuery,
        view.locationUpdateEnabled, view.autoReloadFrequency, view.autoReloadEnabled));
    view.performClick();
    // Set before load so the load below fails with this reason, which reaches the listener as
    // onAdFailed followed by the text.
    BannerView.nextLoadError = "No fill";
    banner.load();
    assertEquals(Arrays.asList("onAdLoaded", "onLandingPageOpened", "onAdFailed No fill"), calls);
  }
}
