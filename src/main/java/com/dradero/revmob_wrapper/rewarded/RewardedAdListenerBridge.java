/*
 * Forwards the SDK's cache callbacks and rewarded-video show callbacks one to one to an
 * IUnityRewardedAdListener, passing error strings through unchanged. Unlike the plain bridge, it
 * does not implement RmListener.Get.
 */
package com.dradero.revmob_wrapper.rewarded;

import rm.com.android.sdk.RmListener;

public class RewardedAdListenerBridge implements RmListener.Cache, RmListener.ShowRewardedVideo {
  private final IUnityRewardedAdListener listener;

  public RewardedAdListenerBridge(IUnityRewardedAdListener listener) {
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
  public void onRmRewardedVideoCompleted() {
    listener.onRewardedVideoCompleted();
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
