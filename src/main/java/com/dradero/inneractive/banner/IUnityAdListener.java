package com.dradero.inneractive.banner;

/**
 * Unity-side callbacks of a banner.
 */
public interface IUnityAdListener {
  void onAdLoaded();
  /**
   * error is the text the banner view gave for the failure.
   */
  void onAdFailed(String error);
  void onAdClicked();
}
