/*
 * Turns the Smaato banner's single load callback into one of the Unity listener's two calls. A
 * null error message means the ad arrived; any other value is passed on as the failure text.
 */
package com.dradero.smaato.banner;

import com.dradero.smaato.IUnitySmaatoListener;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;

/**
 * Forwards the result of each banner load to the Unity listener.
 */
public class UnityBridge implements AdListenerInterface {
  private final IUnitySmaatoListener listener;

  public UnityBridge(IUnitySmaatoListener listener) {
    this.listener = listener;
  }

  @Override public void onReceiveAd(BannerView banner, String errorMessage) {
    if (errorMessage == null) listener.onAdLoaded();
    else listener.onAdFailed(errorMessage);
  }
}
