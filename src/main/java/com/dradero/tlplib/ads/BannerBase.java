package com.dradero.tlplib.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dradero.tlplib.fns.Fn1;

/**
 * A banner at the top or bottom of the activity. The view is made, placed and loaded on the UI
 * thread; it stays hidden until Unity shows it. Every call Unity makes is posted to the UI thread
 * and runs the matching ...RunsOnUiThread hook.
 */
public abstract class BannerBase<A extends View> {
  protected final Activity activity;
  protected A banner;

  protected abstract String TAG();
  protected abstract void loadRunsOnUiThread();
  protected void beforeDestroyRunsOnUiThread() { }
  protected void onPauseRunsOnUiThread() { }
  protected void onResumeRunsOnUiThread() { }

  /**
   * GONE rather than INVISIBLE, so a hidden banner takes no room in the layout.
   */
  protected void setVisibilityRunsOnUiThread(boolean visible) {
    banner.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  protected BannerBase(Activity activity, boolean isTopBanner, BannerMode mode, Fn1<A> createBanner) {
    this(activity, isTopBanner, mode, createBanner, true);
  }

  protected BannerBase(
    final Activity activity, final boolean isTopBanner, final BannerMode mode,
    final Fn1<A> createBanner, final boolean preloadBanner
  ) {
    this.activity = activity;
    // banner is null until this runs; calls posted later from the same thread run after it and
    // find banner set.
    activity.runOnUiThread(new Runnable() { public void run() {
      banner = createBanner.run();
      // Hidden from the start; only setVisibility(true) shows it.
      banner.setVisibility(View.GONE);
      // Placed on the top or bottom edge and centred across the screen.
      int gravity = (isTopBanner ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
      activity.addContentView(banner, mode.layoutParams(activity, gravity));
      if (preloadBanner) loadRunsOnUiThread();
    }});
  }

  public void load() {
    activity.runOnUiThread(new Runnable() { public void run() { loadRunsOnUiThread(); }});
  }

  public void setVisibility(final boolean visible) {
    activity.runOnUiThread(new Runnable() { public void run() { setVisibilityRunsOnUiThread(visible); }});
  }

  public void onPause() {
    activity.runOnUiThread(new Runnable() { public void run() { onPauseRunsOnUiThread(); }});
  }

  public void onResume() {
    activity.runOnUiThread(new Runnable() { public void run() { onResumeRunsOnUiThread(); }});
  }

  public void destroy() {
    activity.runOnUiThread(new Runnable() { public void run() {
      // The hook runs while the banner is still attached; after removal the view has no parent.
      beforeDestroyRunsOnUiThread();
      ((ViewGroup) banner.getParent()).removeView(banner);
    }});
  }
}
