/*
 * Interstitial on the current Unity activity with the listener wrapped in InterstitialListener;
 * loadAd and show only post their work to the UI thread, so both return before the SDK acts.
 */
package com.dradero.nornera_unity_adapter;

import android.app.Activity;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.unity3d.player.UnityPlayer;

public class Interstitial {
  private final Activity activity;
  private final InterstitialAd interstitialAd;
  /**
   * One request object is reused for every load.
   */
  private final AdRequest adRequest = new AdRequest();

  public Interstitial(InterstitialListenerInterface listener) {
    activity = UnityPlayer.currentActivity;
    interstitialAd = new InterstitialAd(activity);
    interstitialAd.setInterstitialAdListener(new InterstitialListener(listener));
  }

  public void loadAd() {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() { interstitialAd.loadAd(adRequest); }
    });
  }

  public void show() {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() { interstitialAd.show(); }
    });
  }
}
