/*
 * Places an SDK banner in the Unity activity through BannerBase, sized as a percentage of width
 * and height, with the RMBanner built by a factory passed to BannerBase. Loading caches the ad,
 * showing attaches a fresh view, and hiding or destroying releases it.
 */
package com.dradero.revmob_wrapper.banner;

import com.dradero.revmob_wrapper.AdListenerBridge;
import com.dradero.revmob_wrapper.IUnityAdListener;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.unity3d.player.UnityPlayer;

public class Banner extends BannerBase<RMBanner> {
  static final String TAG = "Unity-RevmobBanner";

  protected String TAG() { return TAG; }

  public Banner(
    final String placementId, final boolean isTopBanner,
    float widthPercentage, float heightPercentage,
    final IUnityAdListener listener
  ) {
    super(
      UnityPlayer.currentActivity, isTopBanner,
      new BannerMode.PercentileSize(widthPercentage, heightPercentage),
      new Fn1<RMBanner>() {
        public RMBanner run() {
          return new RMBanner(
            UnityPlayer.currentActivity, placementId, isTopBanner,
            new AdListenerBridge(listener)
          );
        }
      }
    );
  }

  protected void loadRunsOnUiThread() {
    banner.load();
  }

  @Override
  public void setVisibilityRunsOnUiThread(boolean visible) {
    super.setVisibilityRunsOnUiThread(visible);
    // Hiding releases the SDK view rather than only hiding it, so showing again gets a new view
    // through RMBanner.show.
    if (visible) {
      banner.show();
    } else {
      banner.release();
    }
  }

  @Override
  protected void beforeDestroyRunsOnUiThread() {
    banner.release();
  }

  @SuppressWarnings("unused")
  public boolean isLoaded() {
    // Asks the SDK whether this placement's banner is cached; it says nothing about whether a view
    // is on screen.
    return banner.isLoaded();
  }
}
