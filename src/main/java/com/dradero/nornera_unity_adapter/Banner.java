/*
 * Smart banner whose size follows its content: the factory builds the ad view with a
 * BannerListener around the caller's listener, and the UI-thread hooks forward load, pause, resume
 * and destroy to it.
 */
package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.unity3d.player.UnityPlayer;

public class Banner extends BannerBase<AdView> {
  static final String TAG = "Unity-NorneRaBanner";
  @Override protected String TAG() { return TAG; }

  public Banner(final boolean isTopBanner, final boolean preloadBanner, final AdViewListenerInterface listener) {
    super(
      UnityPlayer.currentActivity, isTopBanner, BannerMode.WrapContent.instance,
      new Fn1<AdView>() {
        @Override public AdView run() {
          AdView adView = new AdView(UnityPlayer.currentActivity);
          adView.setType(AdType.SMART_BANNER);
          adView.setAdListener(new BannerListener(listener));
          return adView;
        }
      },
      preloadBanner
    );
  }

  @Override protected void loadRunsOnUiThread() { banner.loadAd(); }
  @Override protected void beforeDestroyRunsOnUiThread() { banner.destroy(); }
  @Override protected void onPauseRunsOnUiThread() {
    // The pause call receives whether the current Unity activity is finishing.
    banner.pause(UnityPlayer.currentActivity.isFinishing());
  }
  @Override protected void onResumeRunsOnUiThread() { banner.resume(); }

  /**
   * Reads the view directly on the calling thread, unlike the hooks above.
   */
  public boolean isLoaded() { return banner.isLoaded(); }
}
