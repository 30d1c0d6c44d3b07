/*
 * Static entry points that build ads against the activity Unity is currently showing: init posts
 * SDK initialization to the UI thread, the two factories turn optional targeting values into a
 * user config via createConfig, and the setters forward logging and video test settings to the ad
 * manager.
 */
package com.dradero.inneractive;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.inneractive.api.ads.sdk.InneractiveVideoConfig;
import com.dradero.inneractive.banner.Banner;
import com.dradero.inneractive.banner.IUnityAdListener;
import com.dradero.inneractive.interstitial.Interstitial;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {
  public static void init() {
    final Activity activity = UnityPlayer.currentActivity;
    // Initialization is handed to the UI thread; called from any other thread, init returns before
    // it has run.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        InneractiveAdManager.initialize(activity);
      }
    });
  }

  public static void setLogLevel(int level) {
    InneractiveAdManager.setLogLevel(level);
  }

  public static void setVideoTestMode(boolean enabled) {
    InneractiveVideoConfig config = new InneractiveVideoConfig();
    // With enabled false a plain config is still sent, just without useTestAd.
    if (enabled) config = config.useTestAd();
    InneractiveAdManager.setVideoParams(config);
  }

  /**
   * The arguments reach the Banner constructor in a different order, with appId after isTopBanner,
   * so keep the two lists aligned when either changes.
   */
  public static Banner createBanner(
    String appId, boolean isTopBanner, IUnityAdListener listener, int refreshInterval,
    Integer age, String gender, String zipCode,
    String keywords, boolean preloadBanner
  ) {
    return new Banner(
      UnityPlayer.currentActivity, isTopBanner, appId, createConfig(age, gender, zipCode),
      refreshInterval, listener, keywords, preloadBanner
    );
  }

  public static Interstitial createInterstitial(
    String appId, Integer age, String gender, String zipCode,
    String keywords, com.dradero.inneractive.interstitial.IUnityAdListener listener,
    boolean isPortrait, int skipMode
  ) {
    return new Interstitial(
      UnityPlayer.currentActivity, appId, createConfig(age, gender, zipCode),
      keywords, listener, isPortrait, skipMode
    );
  }

  /**
   * Each null argument leaves that field unset, e.g. age 30 with null gender and zip code yields a
   * config carrying only the age.
   */
  static InneractiveUserConfig createConfig(Integer age, String gender, String zipCode) {
    InneractiveUserConfig config = new InneractiveUserConfig();
    if (age != null) config = config.setAge(age);
    if (gender != null) setGender(config, gender);
    if (zipCode != null) config = config.setZipCode(zipCode);
    return config;
  }

  static void setGender(InneractiveUserConfig config, String gender) {
    // Matching is exact and case-sensitive: "Male" or any other value sets no gender, and
    // createConfig's null check keeps this string switch from throwing on null.
    switch (gender) {
      case "male":
        config.setGender(InneractiveUserConfig.Gender.MALE);
        break;
      case "female":
        config.setGender(InneractiveUserConfig.Gender.FEMALE);
        break;
    }
  }
}
