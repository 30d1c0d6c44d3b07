package com.dradero.mobfox;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.unity3d.player.UnityPlayer;

/*
  MobFox banner whose load, pause and resume run on the UI thread.
 */
public class TLPBanner extends BannerBase<Banner> {
  public TLPBanner(
    final BannerListener listener, final String inventoryHash,
    final int width, final int height,
    boolean isTopBanner, boolean preloadBanner
  ) {
    // width and height size both the layout slot and the MobFox view, e.g. 320 and 50 give a 320×50
    // slot.
    super(
      UnityPlayer.currentActivity, isTopBanner, new BannerMode.FixedSize(width, height),
      new Fn1<Banner>() {
        @Override public Banner run() {
          Banner banner = new Banner(UnityPlayer.currentActivity, width, height);
          banner.setListener(listener);
          banner.setInventoryHash(inventoryHash);
          return banner;
        }
      },
      preloadBanner
    );
  }

  @Override protected String TAG() { return "Unity-MobFoxBanner"; }


  /**
   * Unlike the other banners, no destroy hook is overridden here.
   */
  @Override protected void loadRunsOnUiThread() { banner.load(); }
  @Override protected void onPauseRunsOnUiThread() { banner.onPause(); }
  @Override protected void onResumeRunsOnUiThread() { banner.onResume(); }
}
