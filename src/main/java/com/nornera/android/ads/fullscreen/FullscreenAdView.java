/*
 * A close-enabled view with a translucent black background that loads an Advertisement through
 * AdContentView.loadFrom and passes each loader callback on to one replaceable
 * FullscreenAdListener. Viewability tracking starts when content loads and ends when the view is
 * destroyed.
 */
package com.nornera.android.ads.fullscreen;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentLoader;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.ViewabilityTracker;

public class FullscreenAdView extends AdContentView
{

  /**
   * Starts as an empty listener, so callbacks that arrive before setAdListener are dropped rather
   * than failing on null.
   */
  private FullscreenAdListener listener;
  @VisibleForTesting
  protected ViewabilityTracker viewabilityTracker;

  public FullscreenAdView(Context context)
  {
    super(context);

    listener = new FullscreenAdListener() {};

    setBackgroundResource(R.color.ilm_black_translucent);
    setCloseEnabled(true);

    viewabilityTracker = new ViewabilityTracker();
  }

  /**
   * Each loader callback is forwarded to whichever listener is set at the time it fires, not the
   * one present when loading began.
   */
  public void loadAd(Advertisement advertisement)
  {
    loadFrom(advertisement, new AdContentLoader.Listener()
    {

      @Override
      public boolean canTrackViewability(Advertisement advertisement)
      {
        return viewabilityTracker.isViewable(advertisement);
      }

      @Override
      public void onClick()
      {
        listener.onAdClicked(FullscreenAdView.this);
      }

      @Override
      public void onLoaded(Advertisement advertisement)
      {
        // Tracking is attached before listeners hear of the load, so it is active once the ad can
        // be shown.
        viewabilityTracker.track(advertisement, FullscreenAdView.this);
        listener.onAdLoaded(FullscreenAdView.this);
      }

      @Override
      public void onShown()
      {
        listener.onAdShown();
      }

      @Override
      public void onClose()
      {
        listener.onAdClosed(FullscreenAdView.this);
      }

      @Override
      public void onError(AdError error)
      {
        listener.onAdError(FullscreenAdView.this, error);
      }

    });
  }

  /**
   * Replaces the listener outright. Only the latest one receives events.
   */
  public void setAdListener(FullscreenAdListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void destroy()
  {
    // The tracker is released before the base view tears down its content.
    viewabilityTracker.destroy();
    super.destroy();
  }

  @VisibleForTesting
  protected FullscreenAdListener getAdListener()
  {
    return listener;
  }

  @VisibleForTesting
  protected ViewabilityTracker getViewabilityTracker()
  {
    return viewabilityTracker;
  }

  @VisibleForTesting
  protected void setViewabilityTracker(ViewabilityTracker viewabilityTracker)
  {
    this.viewabilityTracker = viewabilityTracker;
  }

}
