/*
 * Checks the Inneractive UnityBridge under Robolectric: init and the settings land in
 * InneractiveAdManager's static fields, createBanner's arguments land on the SDK's
 * InneractiveAdView, and the banner and interstitial callbacks reach Unity-style listeners in
 * order.
 */
package com.dradero.inneractive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dradero.Unity;
import com.dradero.inneractive.banner.Banner;
import com.dradero.inneractive.banner.IUnityAdListener;
import com.dradero.inneractive.interstitial.Interstitial;
import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InneractiveTest {
  final List<String> calls = new ArrayList<>();

  @Test public void unityRunsInneractive() {
    Activity activity = Unity.start();
    UnityBridge.init();
    UnityBridge.setLogLevel(3);
    UnityBridge.setVideoTestMode(true);
    // The activity check passes because Unity.start set UnityPlayer.currentActivity before init.
    assertTrue(InneractiveAdManager.activity == activity && InneractiveAdManager.logLevel == 3
      && InneractiveAdManager.videoParams.testAd);

    Banner banner = UnityBridge.createBanner("app-1", true, Unity.listener(IUnityAdListener.class, calls),
      30, 25, "male", "10115", "games", true);
    InneractiveAdView view = (InneractiveAdView) Unity.lastBanner(activity);
    InneractiveUserConfig user = view.userParams;
    // The expected list follows createBanner's arguments: app-1 as the app id, 30 as
    // refreshInterval, games as the keywords, 25 as the age, male as Gender.MALE and 10115 as the
    // zip code.
    assertEquals(Arrays.asList("app-1", 30, "games", 25, InneractiveUserConfig.Gender.MALE, "10115"),
      Arrays.asList(view.appId, view.refreshInterval, view.keywords, user.age, user.gender, user.zipCode));
    banner.setVisibility(true);
    view.performClick();
    banner.destroy();
    // destroy must both mark the SDK view destroyed and detach it from its parent.
    assertTrue(view.destroyed && view.getParent() == null);

    Interstitial interstitial = UnityBridge.createInterstitial("app-2", null, "robot", null, null,
      Unity.listener(com.dradero.inneractive.interstitial.IUnityAdListener.class, calls), true, 1);
    // Only the next load fails: the first load reports onAdFailed with this text, the second
    // succeeds, so isReady holds.
    InneractiveAdView.nextLoadError = "No fill";
    interstitial.load();
    interstitial.load();
    assertTrue(interstitial.isReady());
    interstitial.show();
    // Creating the banner gives onAdLoaded and the click gives onAdClicked, while destroy adds
    // nothing. The proxy appends the last argument when it is a String, which gives onAdFailed No
    // fill.
    assertEquals(Arrays.asList("onAdLoaded", "onAdClicked",
      "onAdFailed No fill", "onAdLoaded", "onAdShown", "onAdDismissed"), calls);
  }
}
