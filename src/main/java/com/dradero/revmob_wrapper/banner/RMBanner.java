/*
 * A FrameLayout container that holds at most one SDK banner view for one placement, pinned to the
 * top or bottom and centred horizontally. load caches the ad, and show swaps in a new view from
 * the SDK. release hides and frees the current view and empties the container, and does nothing
 * when no view is held.
 */
package com.dradero.revmob_wrapper.banner;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dradero.revmob_wrapper.AdListenerBridge;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.banner.RMBannerView;

class RMBanner extends FrameLayout {
  private final Activity activity;
  private final String placementId;
  private final AdListenerBridge listener;
  private final int gravity;

  /**
   * Null until show runs and again after release; release checks this so a second call does not
   * free the view twice.
   */
  private RMBannerView banner;

  public RMBanner(
    Activity activity, String placementId,
    boolean isTopBanner, AdListenerBridge listener
  ) {
    super(activity);
    this.activity = activity;
    this.listener = listener;
    this.placementId = placementId;
    // Example: a top banner gives TOP | CENTER_HORIZONTAL, which show applies as the child view's
    // layout gravity.
    gravity = (isTopBanner ? Gravity.TOP : Gravity.BOTTOM)
      | Gravity.CENTER_HORIZONTAL;
  }

  public void load() {
    Rm.cacheBanner(placementId, listener);
  }

  public void show() {
    // A view shown before is released first, so the container holds one view.
    release();
    banner = (RMBannerView) Rm.getBanner(activity, placementId, listener);
    addView(banner, new FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.WRAP_CONTENT,
      FrameLayout.LayoutParams.WRAP_CONTENT,
      gravity
    ));
  }

  public boolean isLoaded() {
    return Rm.isBannerLoaded(placementId);
  }

  public void release() {
    if (banner != null) {
      banner.hide();
      banner.release();
      banner = null;
      removeAllViews();
    }
  }
}
