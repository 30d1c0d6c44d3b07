/*
 * Inneractive banner in a fixed 320×50 slot: the base class receives a factory that builds and
 * configures the ad view, and the hooks below load and destroy that view through the base's banner
 * field.
 */
package com.dradero.inneractive.banner;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.unity3d.player.UnityPlayer;

public class Banner extends BannerBase<InneractiveAdView> {
  @Override protected String TAG() { return "Unity-InneractiveBanner"; }

  public Banner(
    final Activity activity, final boolean isTopBanner, final String appId, final InneractiveUserConfig config,
    final int refreshInterval, final IUnityAdListener listener,
    final String keywords, final boolean preloadBanner
  ) {
    super(
      activity, isTopBanner, new BannerMode.FixedSize(320, 50),
      new Fn1<InneractiveAdView>() {
        @Override public InneractiveAdView run() {
          // The view is built on UnityPlayer.currentActivity as read when the factory runs, not on
          // the activity argument.
          InneractiveAdView banner = new InneractiveAdView(UnityPlayer.currentActivity, appId, InneractiveAdView.AdType.Banner);
          // A null config or null keywords and a refresh interval of 0 leave the SDK's own
          // defaults in place.
          if (config != null) banner.setUserParams(config);
          if (keywords != null) banner.setKeywords(keywords);
          if (refreshInterval != 0) banner.setRefreshInterval(refreshInterval);
          banner.setBannerAdListener(new BannerAdListenerBridge(listener));
          return banner;
        }
      },
      preloadBanner
    );
  }

  @Override protected void loadRunsOnUiThread() { banner.loadAd(); }

  @Override protected void beforeDestroyRunsOnUiThread() {
    // The base teardown runs before the view itself is destroyed.
    super.beforeDestroyRunsOnUiThread();
    banner.destroy();
  }
}
