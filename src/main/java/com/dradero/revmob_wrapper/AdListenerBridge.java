/*
 * Adapts the SDK's cache, get and show callbacks to an IUnityAdListener, forwarding each callback
 * one to one to the matching method and passing error strings through unchanged.
 */
package com.dradero.revmob_wrapper;

import rm.com.android.sdk.RmListener;

public class AdListenerBridge implements RmListener.Cache, RmListener.Get, RmListener.Show {
  /**
   * Each callback calls this without a null check, so a null listener makes every callback throw
   * NullPointerException.
   */
  private final IUnityAdListener listener;

  public AdListenerBridge(IUnityAdListener listener) {
    this.listener = listener;
  }

  @Override
  public void onRmAdReceived() {
    listener.onAdReceived();
  }

  @Override
  public void onRmAdNotReceived(String pError) {
    listener.onAdNotReceived(pError);
  }

  @Override
  public void onRmAdDisplayed() {
    listener.onAdDisplayed();
  }

  @Override
  public void onRmAdFailed(String pError) {
    listener.onAdFailed(pError);
  }

  @Override
  public void onRmAdDismissed() {
    listener.onAdDismissed();
  }

  @Override
  public void onRmAdClicked() {
    listener.onAdClicked();
  }
}
