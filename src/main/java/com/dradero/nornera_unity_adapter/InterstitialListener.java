/*
 * Forwards each of the SDK's four interstitial callbacks to InterstitialListenerInterface with the
 * same ad object; only errors change form, sent as the AdError's toString text.
 */
package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;

public class InterstitialListener extends InterstitialAdListener {
  private final InterstitialListenerInterface listener;

  public InterstitialListener(InterstitialListenerInterface listener) {
    this.listener = listener;
  }

  @Override public void onAdReady(InterstitialAd interstitialAd) {
    listener.onAdReady(interstitialAd);
  }

  @Override
  public void onAdError(InterstitialAd interstitialAd, AdError adError) {
    listener.onAdError(interstitialAd, adError.toString());
  }

  @Override public void onAdOpened(InterstitialAd interstitialAd) {
    listener.onAdOpened(interstitialAd);
  }

  @Override public void onAdClosed(InterstitialAd interstitialAd) {
    listener.onAdClosed(interstitialAd);
  }
}
