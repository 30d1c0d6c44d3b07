/*
 * Puts an Inneractive interstitial view behind the standard interstitial interface that Unity
 * calls. The constructor configures the view once and installs a listener that relays its five
 * events to the Unity listener. load and show are posted to the activity's UI thread, while
 * isReady queries the view directly on the caller's thread.
 */
package com.dradero.inneractive.interstitial;

import android.app.Activity;

import com.dradero.tlplib.ads.IStandardInterstitial;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;

/**
 * A full-screen Inneractive ad; load and show run on the UI thread, and its events reach the Unity
 * listener.
 */
public class Interstitial implements IStandardInterstitial {
  private final Activity activity;
  private final InneractiveAdView ad;

  public Interstitial(
    Activity activity, String appId, InneractiveUserConfig config, String keywords,
    final IUnityAdListener listener, boolean isPortrait, int skipMode
  ) {
    this.activity = activity;
    ad = new InneractiveAdView(activity, appId, InneractiveAdView.AdType.Interstitial);
    // A null config or null keywords leave the view's own defaults in place.
    if (config != null) ad.setUserParams(config);
    if (keywords != null) ad.setKeywords(keywords);
    ad.setPortrait(isPortrait);
    ad.setSkipMode(skipMode);
    ad.setInterstitialAdListener(new InneractiveAdView.InterstitialAdListener() {
      @Override public void onAdLoaded(InneractiveAdView ad) { listener.onAdLoaded(); }
      @Override public void onAdFailed(InneractiveAdView ad, String error) { listener.onAdFailed(error); }
      @Override public void onAdClicked(InneractiveAdView ad) { listener.onAdClicked(); }
      @Override public void onAdShown(InneractiveAdView ad) { listener.onAdShown(); }
      @Override public void onAdDismissed(InneractiveAdView ad) { listener.onAdDismissed(); }
    });
  }

  @Override public void load() {
    // When called off the UI thread, load returns before loading begins; the outcome arrives only
    // through onAdLoaded or onAdFailed.
    activity.runOnUiThread(new Runnable() { public void run() { ad.loadAd(); }});
  }

  @Override public boolean isReady() { return ad.isReady(); }

  @Override public void show() {
    // Callers are expected to check isReady first, since show itself reports nothing back.
    activity.runOnUiThread(new Runnable() { public void run() { ad.showAd(); }});
  }
}
