/*
 * Checks that TLPBanner passes its constructor values to the SDK's Banner view, and that pause,
 * resume and click reach the view and the Unity listener.
 */
package com.dradero.mobfox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradero.Unity;
import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobFoxTest {
  final List<String> calls = new ArrayList<>();

  @Test public void unityRunsMobFoxBanner() {
    Activity activity = Unity.start();
    TLPBanner banner = new TLPBanner(Unity.listener(BannerListener.class, calls), "hash-1", 320, 50, true, false);
    Banner view = (Banner) Unity.lastBanner(activity);
    banner.load();
    banner.onPause();
    // onPause reaches the SDK view's paused flag at once.
    assertTrue(view.paused);
    banner.onResume();
    view.performClick();
    // paused reads false again after onResume; 320 and 50 are the view's width and height.
    assertEquals(Arrays.asList("hash-1", 320, 50, false), Arrays.asList(view.inventoryHash, view.adWidth, view.adHeight, view.paused));
    // load gives onBannerLoaded and the click gives onBannerClicked, while pause and resume add no
    // callback.
    assertEquals(Arrays.asList("onBannerLoaded", "onBannerClicked"), calls);
  }
}
