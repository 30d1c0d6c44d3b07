/*
 * Adapts the SDK's ad view callbacks to AdViewListenerInterface, passing the view through
 * unchanged and turning each AdError into its toString text.
 */
package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewListener;

public class BannerListener extends AdViewListener {
  private final AdViewListenerInterface unity;

  public BannerListener(final AdViewListenerInterface unity) { this.unity = unity; }

  @Override public void onAdViewReady(AdView adView) {
    unity.onAdViewReady(adView);
  }

  @Override public void onAdError(AdView adView, AdError error) {
    unity.onAdError(adView, error.toString());
  }
}
