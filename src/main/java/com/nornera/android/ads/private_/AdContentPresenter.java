/*
 * Shows a display ad in a web view inside the presenter's content view, and passes the web view's
 * load, error and click events back through the base presenter's notify methods. The first
 * displayAd call creates the web view, attaches the listener field and the content view to it, and
 * adds it with layout params sized from that ad. Later calls reuse the same web view and only load
 * the new markup. destroy tears down the web view before the base class cleanup runs.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdWebViewClient;
import com.nornera.android.ads.core.BaseAdPresenter;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.Size;
import com.nornera.android.core.util.DisplayHelper;
import com.nornera.android.core.util.Validator;

public class AdContentPresenter extends BaseAdPresenter<DisplayAdvertisement>
{
  private static final String TAG = LogTags.getTag(AdContentPresenter.class);

  /**
   * Stays null until the first displayAd call and is then kept for every later ad; destroy checks
   * for null so it can run before any ad is shown.
   */
  private AdWebView webView;
  private DisplayHelper displayHelper;


  public AdContentPresenter(AdContentView view)
  {
    super(view);
    this.displayHelper = AdsServiceLocator.getDisplayHelper();
  }

  @Override
  @VisibleForTesting
  protected void displayAd(@NonNull AdContentView view, @NonNull DisplayAdvertisement ad)
  {
    // The web view is added to the content view only once, so its layout params come from the
    // first ad shown; later ads only replace the markup.
    if (webView == null)
    {
      webView = new AdWebView(view.getContext());
      webView.setAdWebViewClient(webViewListener);
      webView.setAdContentView(view);
      view.addView(webView, createLayoutParams(view.getContext() , view.getType(), ad));
    }

    webView.loadAd(ad, ad.getMarkup());
  }

  /**
   * Converts the ad size from dp to pixels and centers the view. A width or height of zero or less
   * becomes MATCH_PARENT, so an ad without a size fills the content view.
   */
  private FrameLayout.LayoutParams createLayoutParams(Context context, AdType adType, Advertisement ad)
  {
    Size adSizePx = new Size();
    displayHelper.dpToPxSize(ad.getSize(), adSizePx);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        adSizePx.width > 0 ? (int) adSizePx.width : ViewGroup.LayoutParams.MATCH_PARENT,
        adSizePx.height > 0 ? (int) adSizePx.height : ViewGroup.LayoutParams.MATCH_PARENT,
        Gravity.CENTER);

    // Smart banners get equal side margins that center the ad in the screen width. For example, a
    // 1080 px screen and a 960 px ad give (1080 - 960) / 2 = 60 px on each side; an ad as wide as
    // the screen or wider gives a margin of 0 or less, and no margin is set.
    if (adType == AdType.SMART_BANNER)
    {
      int screenWidth = (int) displayHelper.getScreenSizePx(context).width;
      int width = (int) adSizePx.width;
      int margin = (screenWidth - width) / 2;
      if (margin > 0)
        params.setMargins(margin, 0, margin, 0);
    }
    return params;
  }

  @Override
  public void destroy()
  {
    if (webView != null)
    {
      webView.destroy();
    }
    super.destroy();
  }

  /**
   * Instance field initializers run before the constructor body, so this listener exists before
   * displayAd can attach it to a new web view.
   */
  private AdWebViewClient webViewListener = new AdWebViewClient()
  {
    @Override
    public void onAdLoaded(@NonNull AdWebView webView)
    {
      AdContentView adContentView = getView();
      if (adContentView != null)
      {
        // Smart banners get a textured background, which shows in the margins left around the
        // centered ad.
        if (adContentView.getType() == AdType.SMART_BANNER)
          adContentView.setBackgroundResource(R.drawable.ilm_smart_banner_texture);
        // invalidate is called only while the view is attached to a window, so a detached view is
        // not redrawn.
        if (adContentView.isAttachedToWindow())
          adContentView.invalidate();
      }

      AdContentPresenter.this.notifyAdLoaded(webView.getAd());
    }

    @Override
    public void onAdError(@NonNull AdWebView webView, @NonNull AdError error, String description, String failingUrl)
    {
      AdContentPresenter.this.notifyAdError(error);
    }

    @Override
    public boolean onUrlClicked(@NonNull AdWebView webView, String url, boolean recentlyTouched)
    {
      // Any throwable from here on, including one raised by the validation, is logged and
      // swallowed, so click handling never throws back into the web view.
      try
      {
        Validator.notNull(webView.getAd(), "AdView ad");

        // A URL counts as an ad click only if it follows a recent touch; any other URL is logged
        // at info level and dropped.
        if (recentlyTouched)
        {
          AdClickUrls clickUrls = AdClickUrls.create(webView.getAd(), url);
          AdContentPresenter.this.notifyAdClicked(webView.getAd(), clickUrls);
        }
        else
        {
          DevLogger.i("Click dismissed because the AdView was not recently touched.");
        }
      }
      catch (Throwable e)
      {
        AdsServiceLocator.getLogger().log(TAG, e, AdsErrorCodes.UNEXPECTED_ERROR);
      }
      // Returns true on every path, whether the click was reported, dismissed or failed.
      return true;
    }
  };
}
