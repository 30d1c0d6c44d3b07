/*
 * Follows the same load, isReady and show flow as the interstitial wrapper, but for a rewarded
 * video placement. Its callbacks, including completion, go through a RewardedAdListenerBridge.
 */
package com.dradero.revmob_wrapper.rewarded;

import android.app.Activity;

import com.dradero.tlplib.ads.IStandardInterstitial;
import com.unity3d.player.UnityPlayer;

import rm.com.android.sdk.Rm;

public class Rewarded implements IStandardInterstitial {
  /**
   * Read once at construction; every show call displays on this activity.
   */
  private final Activity activity = UnityPlayer.currentActivity;
  private final String placementId;
  private final RewardedAdListenerBridge listener;

  public Rewarded(String placementId, IUnityRewardedAdListener listener) {
    this.placementId = placementId;
    this.listener = new RewardedAdListenerBridge(listener);
  }

  @Override
  public void load() {
    Rm.cacheRewardedVideo(placementId, listener);
  }

  @Override
  public boolean isReady() {
    return Rm.isRewardedVideoLoaded(placementId);
  }

  @Override
  public void show() {
    Rm.showRewardedVideo(activity, placementId, listener);
  }
}
