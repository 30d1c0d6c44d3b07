package com.dradero.inneractive.interstitial;

/**
 * Unity-side callbacks of an interstitial.
 */
public interface IUnityAdListener {
  void onAdLoaded();
  void onAdFailed(String error);
  /**
   * Each method is called for the ad view event of the same name.
   */
  void onAdShown();
  void onAdClicked();
  void onAdDismissed();
}
