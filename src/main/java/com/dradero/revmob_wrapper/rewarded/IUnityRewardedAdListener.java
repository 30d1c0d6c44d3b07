/*
 * Ad lifecycle callbacks as in the plain listener, plus one for a completed rewarded video.
 */
package com.dradero.revmob_wrapper.rewarded;

public interface IUnityRewardedAdListener {
  void onAdReceived();
  void onAdNotReceived(String pError);
  void onAdDisplayed();
  void onAdFailed(String pError);
  void onAdDismissed();
  void onAdClicked();
  void onRewardedVideoCompleted();
}
