/*
 * Wraps one SDK interstitial placement behind IStandardInterstitial. load caches it, isReady asks
 * the SDK whether it is cached, and show displays it on the activity captured at construction,
 * with one bridge carrying all callbacks to the Unity listener.
 */
package com.dradero.revmob_wrapper.interstitial;

import android.app.Activity;

import com.dradero.revmob_wrapper.AdListenerBridge;
import com.dradero.revmob_wrapper.IUnityAdListener;
import com.dradero.tlplib.ads.IStandardInterstitial;
import com.unity3d.player.UnityPlayer;

import rm.com.android.sdk.Rm;

public class Interstitial implements IStandardInterstitial {
  /**
   * Read once when the object is built, so show uses this activity even if Unity's current
   * activity changes later.
   */
  final Activity activity = UnityPlayer.currentActivity;
  final String placementId;
  final AdListenerBridge listener;
  
  public Interstitial(String placementId, IUnityAdListener listener) {
    this.placementId = placementId;
    this.listener = new AdListenerBridge(listener);
  }

  @Override
  public void load() {
    Rm.cacheInterstitial(placementId, listener);
  }

  @Override
  public boolean isReady() {
    return Rm.isInterstitialLoaded(placementId);
  }

  @Override
  public void show() {
    Rm.showInterstitial(activity, placementId, listener);
  }
}
