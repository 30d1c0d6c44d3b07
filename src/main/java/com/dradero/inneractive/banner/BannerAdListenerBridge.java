/*
 * Adapts the Inneractive banner view's listener to the Unity-side banner listener. It drops the
 * view argument from each event and passes a failure's error text through unchanged.
 */
package com.dradero.inneractive.banner;

import com.inneractive.api.ads.sdk.InneractiveAdView;

/**
 * Forwards the banner view's events to the Unity listener.
 */
public class BannerAdListenerBridge implements InneractiveAdView.BannerAdListener {
  private final IUnityAdListener listener;

  public BannerAdListenerBridge(IUnityAdListener listener) {
    this.listener = listener;
  }

  @Override public void onAdLoaded(InneractiveAdView ad) { listener.onAdLoaded(); }
  @Override public void onAdFailed(InneractiveAdView ad, String error) { listener.onAdFailed(error); }
  @Override public void onAdClicked(InneractiveAdView ad) { listener.onAdClicked(); }
}
