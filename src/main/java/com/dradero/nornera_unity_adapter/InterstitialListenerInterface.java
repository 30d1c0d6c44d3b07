/*
 * Receiver for interstitial events: ready, error as text, opened and closed, each with the ad.
 */
package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.interstitial.InterstitialAd;

public interface InterstitialListenerInterface {
  void onAdReady(InterstitialAd ad);
  void onAdError(InterstitialAd ad, String error);
  void onAdOpened(InterstitialAd ad);
  void onAdClosed(InterstitialAd ad);
}
