/*
 * Receives ad lifecycle events; the two failure callbacks carry the SDK's error text.
 */
package com.dradero.revmob_wrapper;

public interface IUnityAdListener {
  void onAdReceived();
  void onAdNotReceived(String pError);
  void onAdDisplayed();
  void onAdFailed(String pError);
  void onAdDismissed();
  void onAdClicked();
}
