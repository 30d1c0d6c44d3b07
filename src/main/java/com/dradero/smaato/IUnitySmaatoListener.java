package com.dradero.smaato;

/**
 * Unity-side callbacks of a Smaato banner's loads.
 */
public interface IUnitySmaatoListener {
  void onAdLoaded();
  /**
   * error is the banner's error message for the failed load.
   */
  void onAdFailed(String error);
}
