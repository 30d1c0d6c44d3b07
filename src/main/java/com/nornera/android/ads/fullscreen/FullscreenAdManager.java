/*
 * Loads one fullscreen ad in two stages and later shows it through AdActivity. First an
 * AdRequestTask run by the ads core fetches and parses a response. Then a FullscreenAdView loads
 * that advertisement's content, and only at that point does loadState reach 2. Every loadAd
 * overload ends in loadAd(AdRequest), which, like show, runs its work on the main thread and uses
 * loadState to reject repeated or late calls. The view is built on a MutableContextWrapper so the
 * fragment can later rebase it onto the showing activity. The empty on* methods are hooks for
 * subclasses.
 */
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdRequestTask;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.private_.AdRequestParam;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.profile.UserProfile;
import com.nornera.android.ads.util.AdLoadTimer;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.DisplayHelper;
import com.nornera.android.core.util.ThreadManager;
import com.nornera.android.core.util.Validator;

/*
 * Communicates with FullscreenAdFragment to handle user interaction and lifecycle.
 */
public class FullscreenAdManager<T extends AdResponse>
{

  /**
   * Created anew in prepareAdView for each successful request; the fragment takes it through
   * getAdView.
   */
  private FullscreenAdView adView;
  /**
   * Holds the caller's context until attachToActivity swaps in the showing activity. The same
   * wrapper is shared with the ad view.
   */
  @VisibleForTesting
  private final MutableContextWrapper contextWrapper;
  private AdResponseParser responseParser;
  @VisibleForTesting
  public Advertisement currentAd;
  private AdsCore adsCore;
  private DisplayHelper orientationHelper;
  private AdLoadTimer adLoadTimer;

  /**
   * Default of 7 is passed to AdRequestParam. setRequestTimeout never lets it drop below 5.
   */
  @VisibleForTesting
  /*package*/ int requestTimeout;
  /**
   * -1 means unresolved. It is filled from DisplayHelper on the first request unless
   * setOrientation set it first, and the fragment reads it for ads with orientation 0.
   */
  @VisibleForTesting
  /*package*/ int orientation;
  // 0: not loaded, 1: loading, 2: loaded, 3: done
  @VisibleForTesting
  /*package*/ int loadState;
  @VisibleForTesting
  public String placement;

  /**
   * Create an instance of a FullscreenAdManager.
   *
   * @param context   Any valid context
   * @param placement The placement name
   */
  public FullscreenAdManager(Context context, String placement, AdResponseParser responseParser)
  {
    Validator.notNull(context, "Context");
    this.contextWrapper = new MutableContextWrapper(context);

    requestTimeout = 7;
    orientation = -1;
    // When the ads module is invalid at construction, the manager starts finished and every later
    // load fails.
    loadState = AdsErrorCodes.ADS_MODULE.isValid() ? 0 : 3;

    this.placement = placement;

    this.responseParser = responseParser;

    orientationHelper = AdsServiceLocator.getDisplayHelper();
    adsCore = AdsServiceLocator.getAdsCore();

    adLoadTimer = new AdLoadTimer();
  }

  /**
   * Load an ad from the given placement
   */
  public void loadAd()
  {
    loadAd((String) null);
  }

  /**
   * Load an ad from the given placement
   *
   * @param adUnitId To identify an ad unit.
   */
  public void loadAd(String adUnitId)
  {
    // The request stays null when the module is invalid. loadAd(AdRequest) then reports a failure
    // without needing it.
    AdRequest request = null;

    if (AdsErrorCodes.ADS_MODULE.isValid())
    {
      request = new AdRequest();
      request.setUserProfile(UserProfile.getSavedProfile(contextWrapper));
      if (adUnitId != null)
      {
        request.setAdUnitId(adUnitId);
      }
    }

    loadAd(request);
  }

  /**
   * Load an ad from the given placement
   *
   * @param adUnitId To identify an ad unit.
   * @param request  Request parameters to be used on the ad load.
   */
  public void loadAd(String adUnitId, AdRequest request)
  {
    // request must be non-null whenever adUnitId is non-null.
    if (adUnitId != null)
    {
      request.setAdUnitId(adUnitId);
    }
    loadAd(request);
  }

  /*Load an ad from the given placement
   * @param request Request parameters to be used on the ad load.
   */

  public void loadAd(final AdRequest request)
  {
    // Runs on the main thread whatever thread the caller uses.
    ThreadManager.runOnMainThread(new Runnable()
    {
      @Override
      public void run()
      {
        adLoadTimer.start();
        DevLogger.i("Loading FullscreenAd" + (request != null ? ". " + request : ""));

        if (!Validator.isValidSDKVersion())
        {
          DevLogger.w("FullscreenAd.loadAd() failed. Invalid SDK Version");
          loadState = 3;
          onAdLoadFailed(AdError.INVALID_SDK_VERSION);
        }
        else if (loadState == 1 || AdsErrorCodes.ADS_MODULE.isValid())
        {
          if (loadState == 0)
          {
            loadState = 1;
            // A value set earlier by setOrientation or an earlier load is kept.
            if (orientation == -1)
            {
              orientation = orientationHelper.getOrientation(contextWrapper);
            }

            AdRequestParam adRequestParam = new AdRequestParam(placement, request, requestTimeout);

            AdRequestTask<T> requestTask = new AdRequestTask<T>(contextWrapper, adRequestParam, responseParser)
            {
              @Override
              public void onSuccess(T result)
              {
                currentAd = result.getAdvertisement();

                if (currentAd != null)
                {
                  // The subclass hook fires when the response arrives. loadState only becomes 2
                  // after prepareAdView's content load succeeds.
                  onAdLoaded(result);
                  prepareAdView();
                }
              }

              @Override
              public void onError(AdError error)
              {
                // Back to not loaded, so the same instance can load again.
                loadState = 0;
                adLoadTimer.stop(currentAd, false);
                onAdLoadFailed(error);
              }
            };

            adsCore.execute(requestTask);
          }
          else if (loadState == 1)
          {
            DevLogger.w("FullscreenAd load error: The FullscreenAd is already loading");
          }
          else if (loadState == 2)
          {
            DevLogger.w("FullscreenAd load error: The FullscreenAd is loaded. Call the show method if you want to open it");
            // Fires the loaded hook again so the caller still learns the ad is ready.
            onLoaded();
          }
          else if (loadState == 3)
          {
            DevLogger.w("FullscreenAd load error: The FullscreenAd is finished. Create another FullscreenAd object if you wish to show fullscreen ads");
            onAdLoadFailed(AdError.INVALID_REQUEST);
          }
        }
        else
        {
          DevLogger.w("FullscreenAd.loadAd() failed. Invalid sdk state");
          loadState = 3;
          onAdLoadFailed(AdError.INTERNAL_ERROR);
        }
      }
    });
  }

  /**
   * Second stage of loading: builds the view on the shared wrapper and loads the parsed
   * advertisement into it. This listener is later replaced by the fragment's own.
   */
  private void prepareAdView()
  {
    adView = new FullscreenAdView(contextWrapper);

    adView.setAdListener(new FullscreenAdListener()
    {
      @Override
      public void onAdLoaded(FullscreenAdView adView)
      {
        loadState = 2;
        adLoadTimer.stop(currentAd, true);
        onLoaded();
      }

      @Override
      public void onAdError(FullscreenAdView adView, AdError error)
      {
        adLoadTimer.stop(currentAd, false);
        onAdLoadFailed(error);
      }
    });
    adView.loadAd(currentAd);
  }

  public void onViewCreated()
  {

  }

  /**
   * Relies on the view having been constructed with contextWrapper, so rebasing it also rebases
   * this manager's wrapper.
   */
  protected void attachToActivity(Activity activity)
  {
    ((MutableContextWrapper) getAdView().getContext()).setBaseContext(activity);
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public FullscreenAdView getAdView()
  {
    return adView;
  }

  /**
   * Show a previously loaded fullscreen ad.
   */
  public void show()
  {
    ThreadManager.runOnMainThread(new Runnable()
    {
      @Override
      public void run()
      {
        // Only state 2 launches. State 3 and states 0 or 1 each report INVALID_REQUEST with their
        // own warning.
        if (loadState == 2)
        {
          try
          {
            // createLaunchParams also registers this manager with the core, which the fragment
            // relies on.
            AdActivity.startActivity(contextWrapper, FullscreenAdFragment.createDescriptor(FullscreenAdManager.this).createLaunchParams());
            // Marked finished only after startActivity returns, so a second show or load is
            // refused.
            loadState = 3;
          }
          catch (ActivityNotFoundException e)
          {
            // On a missing activity, loadState stays 2.
            DevLogger.e("FullscreenAd show error: Missing " + AdActivity.class.getName());
            onAdLoadFailed(AdError.INVALID_REQUEST);
          }
        }
        else if (loadState == 3)
        {
          DevLogger.w("FullscreenAd show error: The FullscreenAd is finished. Create another FullscreenAd object if you wish to show fullscreen ads");
          onAdLoadFailed(AdError.INVALID_REQUEST);
        }
        else
        {
          DevLogger.w("FullscreenAd show error: The FullscreenAd needs to be loaded before trying to show it");
          onAdLoadFailed(AdError.INVALID_REQUEST);
        }
      }
    });
  }

  public void setRequestTimeout(int requestTimeout)
  {
    // Clamps to a minimum of 5: 3 becomes 5, while 9 stays 9.
    this.requestTimeout = requestTimeout < 5 ? 5 : requestTimeout;
  }

  public boolean isLoaded()
  {
    return loadState == 2;
  }

  public Advertisement getCurrentAd()
  {
    return currentAd;
  }

  public void setOrientation(int orientation)
  {
    this.orientation = orientation;
  }

  public int getOrientation()
  {
    return orientation;
  }

  /**
   * Empty hooks for subclasses. onLoaded also fires again when loadAd is called on an already
   * loaded ad.
   */
  public void onLoaded()
  {

  }

  public void onAdClicked()
  {

  }

  public void onAdLoaded(T adInfo)
  {

  }

  /**
   * Receives every load and show failure, including state errors raised by loadAd and show
   * themselves.
   */
  public void onAdLoadFailed(AdError error)
  {

  }

  public void onAdClosed()
  {

  }

  public void onAdShown()
  {

  }

}
