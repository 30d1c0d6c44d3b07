/*
 * Receiver for banner readiness and errors, with errors passed as text.
 */
package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.AdView;

public interface AdViewListenerInterface {
  void onAdError(AdView adView, String error);
  void onAdViewReady(AdView adView);
}
