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
    final BannerListener listener, final String myHash,
    final int in_w, final int in_h,
    boolean isTopBanner, boolean preloadBanner
  ) {
    // in_w and in_h size both the layout slot and the MobFox view, e.g. 320 and 50 give a 320×50
    // slot.
    super(
      UnityPlayer.currentActivity, isTopBanner, new BannerMode.FixedSize(in_w, in_h),
      new Fn1<Banner>() {
        @Override public Banner run() {
          Banner mBanner = new Banner(UnityPlayer.currentActivity, in_w, in_h);
          mBanner.setListener(listener);
          mBanner.setInventoryHash(myHash);
          return mBanner;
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
