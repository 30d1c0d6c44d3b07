/*
 * Checks the RevMob wrapper against Rm's SDK classes: the bridge's settings reach Rm's static
 * fields, the banner puts an RMBannerView in a slot on Unity's activity, and the banner,
 * interstitial and rewarded callbacks reach Unity-style listeners in the asserted order.
 */
package com.dradero.revmob_wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dradero.Unity;
import com.dradero.revmob_wrapper.banner.Banner;
import com.dradero.revmob_wrapper.interstitial.Interstitial;
import com.dradero.revmob_wrapper.rewarded.IUnityRewardedAdListener;
import com.dradero.revmob_wrapper.rewarded.Rewarded;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.banner.RMBannerView;

@RunWith(RobolectricTestRunner.class)
public class RevMobTest {
  final List<String> calls = new ArrayList<>();

  @Test public void unityRunsRevMob() {
    Activity activity = Unity.start();
    UnityBridge.init("app-1");
    UnityBridge.setUserAgeRangeMin(18);
    UnityBridge.setUserGender("female");
    // female becomes Rm.RMUserGender.FEMALE, and Rm.activity is the activity from Unity.start.
    assertEquals(Arrays.asList(activity, "app-1", 18, Rm.RMUserGender.FEMALE),
      Arrays.asList(Rm.activity, Rm.appId, Rm.userAgeRangeMin, Rm.userGender));

    Banner banner = new Banner("b", true, 100, 10, Unity.listener(IUnityAdListener.class, calls));
    banner.setVisibility(true);
    // The newest content child is the adapter's slot, and the SDK view is the slot's first child.
    ViewGroup slot = (ViewGroup) Unity.lastBanner(activity);
    RMBannerView shown = (RMBannerView) slot.getChildAt(0);
    assertTrue(banner.isLoaded() && slot.getVisibility() == View.VISIBLE);
    shown.performClick();
    banner.setVisibility(false);
    // Hiding releases the SDK view, empties the slot and sets it to GONE.
    assertTrue(shown.released && slot.getChildCount() == 0 && slot.getVisibility() == View.GONE);

    Interstitial interstitial = new Interstitial("i", Unity.listener(IUnityAdListener.class, calls));
    interstitial.load();
    assertTrue(interstitial.isReady());
    interstitial.show();
    Rewarded rewarded = new Rewarded("r", Unity.listener(IUnityRewardedAdListener.class, calls));
    // Only the next load fails, so the first rewarded load reports onAdNotReceived No fill and the
    // second succeeds.
    Rm.nextLoadError = "No fill";
    rewarded.load();
    rewarded.load();
    rewarded.show();
    // In groups: the banner's received, displayed and clicked; the interstitial's received,
    // displayed and dismissed; then the rewarded failure and its full run. Hiding the banner adds
    // no callback.
    assertEquals(Arrays.asList("onAdReceived", "onAdDisplayed", "onAdClicked",
      "onAdReceived", "onAdDisplayed", "onAdDismissed",
      "onAdNotReceived No fill", "onAdReceived", "onAdDisplayed", "onRewardedVideoCompleted", "onAdDismissed"), calls);
  }

  @Test public void showingTwiceKeepsOneBannerView() {
    Activity activity = Unity.start();
    Banner banner = new Banner("b", false, 100, 10, Unity.listener(IUnityAdListener.class, calls));
    banner.setVisibility(true);
    ViewGroup slot = (ViewGroup) Unity.lastBanner(activity);
    RMBannerView first = (RMBannerView) slot.getChildAt(0);
    banner.setVisibility(true);
    // The second show releases the first view and leaves exactly one child in the slot.
    assertTrue(first.released && slot.getChildCount() == 1);
  }
}
