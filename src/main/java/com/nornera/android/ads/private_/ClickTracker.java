/*
 * Records an ad click and the later return to the app through the quality tracker, then reports
 * each outcome to the ad tracker and to an optional callback. registerClick stamps lastClickTime
 * and sends the click URL. registerBackToApplication needs that stamp and sends the time that has
 * passed since it. saveState and restoreState carry the ad, click URLs and stamp through a Bundle,
 * so the two calls can span a recreated host. Equality and hashing use only the ad and the click
 * URLs.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.core.QualityTracker;
import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.UnknownException;

public class ClickTracker
{
  private static final String TAG = LogTags.getTag(ClickTracker.class);

  /**
   * Holds SystemClock.elapsedRealtime in milliseconds at the last registerClick. That clock counts
   * from boot, so changes to the wall clock don't affect it. A value of 0 means no click has been
   * registered yet.
   */
  @VisibleForTesting
  long lastClickTime;
  private ErrorLogger logger;
  private Advertisement advertisement;
  private AdClickUrls clickedUrls;
  private AdTracker adTracker;
  private QualityTracker clickService;

  public ClickTracker(Advertisement advertisement, AdClickUrls clickedUrls)
  {
    this.advertisement = advertisement;
    this.clickedUrls = clickedUrls;
    this.logger = AdsServiceLocator.getLogger();
    this.adTracker = AdsServiceLocator.getAdTracker();
    this.clickService = AdsServiceLocator.getQualityTracker();
  }

  /**
   * Passes no callback, so the outcome reaches only the ad tracker and the logger.
   */
  public void registerClick(Context context)
  {
    registerClick(context, null);
  }

  @VisibleForTesting
  public void registerClick(Context context, final @Nullable ResultCallback<Void> callback)
  {
    try
    {
      // The stamp is taken before the request is sent, so back-to-app time counts from the click
      // attempt even if tracking the click later fails.
      lastClickTime = SystemClock.elapsedRealtime();
      clickService.trackClick(advertisement.getClickUrl(), new ResultCallback<Void>()
      {
        @Override
        public void onSuccess(Void empty)
        {
          // Reports the click only after tracking succeeds; a failure goes to trackClickError
          // instead.
          adTracker.trackClick(advertisement, AdsServiceLocator.getClock().getCurrentTime());

          if (callback != null)
          {
            callback.onSuccess(null);
          }
        }

        @Override
        public void onError(CoreException exception)
        {
          // Only UnknownException is logged as unexpected; other core errors go only to the ad
          // tracker and the callback.
          if (exception instanceof UnknownException)
          {
            logger.log(TAG, exception, AdsErrorCodes.UNEXPECTED_ERROR);
          }

          adTracker.trackClickError(advertisement, exception);

          if (callback != null)
          {
            callback.onError(exception);
          }
        }
      });
    }
    catch (Throwable e)
    {
      // A synchronous throw while starting the request is logged and handed to the callback
      // wrapped in UnknownException, so callers receive it in the same form as asynchronous
      // errors.
      logger.log(TAG, e, AdsErrorCodes.UNEXPECTED_ERROR);
      if (callback != null)
      {
        callback.onError(new UnknownException(e));
      }
    }
  }

  public void registerBackToApplication(Context context)
  {
    registerBackToApplication(context, null);
  }

  @VisibleForTesting
  public void registerBackToApplication(Context context, final @Nullable ResultCallback<Void> callback)
  {
    try
    {
      // Without a prior click nothing is sent, nothing is logged and the ad tracker is not told;
      // only the callback, if present, gets a CoreException.
      if (lastClickTime == 0)
      {
        if (callback != null)
        {
          callback.onError(new CoreException("Register a click before attempting to register backToApplication"));
        }
      }
      else
      {
        // For example, a click stamped at 10,000 ms and a return at 25,500 ms give 15,500 ms,
        // which is sent with the back-to-app URL and passed to trackBackToApp.
        final long elapsedTime = SystemClock.elapsedRealtime() - lastClickTime;
        clickService.trackBackToApplication(advertisement.getBackToApplicationUrl(), elapsedTime, new ResultCallback<Void>()
        {
          @Override
          public void onSuccess(Void empty)
          {
            adTracker.trackBackToApp(advertisement, elapsedTime);

            if (callback != null)
            {
              callback.onSuccess(null);
            }
          }

          @Override
          public void onError(CoreException exception)
          {
            if (exception instanceof UnknownException)
            {
              logger.log(TAG, exception, AdsErrorCodes.UNEXPECTED_ERROR);
            }

            adTracker.trackBackToAppError(advertisement, exception);

            if (callback != null)
            {
              callback.onError(exception);
            }
          }
        });
      }
    }
    catch (Throwable e)
    {
      logger.log(TAG, e, AdsErrorCodes.UNEXPECTED_ERROR);
      if (callback != null)
      {
        callback.onError(new UnknownException(e));
      }
    }
  }

  @VisibleForTesting
  public AdClickUrls getClickedUrls()
  {
    return clickedUrls;
  }

  /**
   * These keys must match the ones restoreState reads.
   */
  public void saveState(@NonNull Bundle state)
  {
    state.putSerializable("ClickedUrls", clickedUrls);
    state.putSerializable("Advertisement", advertisement);
    state.putLong("LastClickTimestamp", lastClickTime);
  }

  /**
   * Only keys that are present overwrite the current fields, so a Bundle without a key keeps the
   * value from the constructor. A null Bundle changes nothing.
   */
  public void restoreState(@Nullable Bundle savedState)
  {
    if (savedState != null)
    {
      if (savedState.containsKey("Advertisement"))
        this.advertisement = (Advertisement) savedState.getSerializable("Advertisement");

      if (savedState.containsKey("ClickedUrls"))
        this.clickedUrls = (AdClickUrls) savedState.getSerializable("ClickedUrls");

      if (savedState.containsKey("LastClickTimestamp"))
        this.lastClickTime = savedState.getLong("LastClickTimestamp");
    }
  }

  /**
   * lastClickTime is left out, so two trackers for the same ad and URLs are equal whatever their
   * click times.
   */
  @Override
  public boolean equals(Object other)
  {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;

    ClickTracker that = (ClickTracker) other;

    if (advertisement != null ? !advertisement.equals(that.advertisement) : that.advertisement != null)
      return false;
    if (clickedUrls != null ? !clickedUrls.equals(that.clickedUrls) : that.clickedUrls != null)
      return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = clickedUrls != null ? clickedUrls.hashCode() : 0;
    result = 31 * result + (advertisement != null ? advertisement.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "{ad: " + advertisement +
        ", adClickUrls: " + getClickedUrls() + '}';
  }
}
