/*
 * Registers an ad's page-view URLs through the request API and reports the outcome to the ad
 * tracker and to an optional callback. On success it tracks the page view with the timestamp the
 * caller passed in, not the time the request completes. Every failure reaches the callback as a
 * CoreException. Request errors are logged only when they are UnknownException, while exceptions
 * thrown while starting the request are always logged. The ad is the only state: it is saved to
 * and restored from a Bundle and alone defines equality.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.core.AdsRequestApi;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.UnknownException;

public class AdRegistrationManager
{
    private Advertisement ad;

    private AdTracker adTracker;

    private Logger logger;

    private AdsRequestApi requestApi;
    private static final String TAG = LogTags.getTag(
            AdRegistrationManager.class);

    /**
     * Collaborators come from the service locator at construction; only the ad is ever reassigned
     * afterwards, by restoreState.
     */
    public AdRegistrationManager(Advertisement ad)
    {
        this.ad = ad;
        this.logger = AdsServiceLocator.getLogger();
        this.adTracker = AdsServiceLocator.getAdTracker();
        this.requestApi = AdsServiceLocator.getQualityTracker();
    }

    public void register(final long timestamp)
    {
        // Fire-and-forget variant: results go only to the tracker and the logger.
        register(timestamp, null);
    }

    public void register(final long timestamp,
                         @Nullable final ResultCallback<Void> callback)
    {
        try
        {
            // A null URL collection is reported as a failure without sending any request; an empty
            // collection is not checked here and is passed to registerUrls as is.
            if (ad.getPageViewUrls() == null)
            {
                CoreException exception =
                        new CoreException("Ad has no registration URLs");
                adTracker.trackPageViewError(ad, exception);
                if (callback != null)
                {
                    callback.onError(exception);
                }
            }
            else
            {
                requestApi.registerUrls(
                        ad.getPageViewUrls(),
                        new ResultCallback<Void>()
                        {
                            @Override
                            public void onSuccess(Void result)
                            {
                                adTracker.trackPageView(ad, timestamp);
                                if (callback != null)
                                {
                                    callback.onSuccess(null);
                                }
                            }

                            @Override
                            public void onError(
                                    CoreException exception)
                            {
                                // Only unexpected failures are logged, but every error, expected
                                // or not, is tracked and forwarded.
                                if (exception instanceof UnknownException)
                                {
                                    logger.logError(
                                            TAG, exception,
                                            AdsErrorCodes.REGISTRATION_FAILURE);
                                }
                                adTracker.trackPageViewError(ad, exception);
                                if (callback != null)
                                {
                                    callback.onError(
                                            exception);
                                }
                            }
                        });
            }
        }
        catch (Throwable t)
        {
            // Anything thrown while starting the request is logged and wrapped in UnknownException
            // for the callback; the tracker is not told on this path.
            logger.logError(TAG, t, AdsErrorCodes.REGISTRATION_FAILURE);
            if (callback != null)
            {
                callback.onError(
                        new UnknownException(t));
            }
        }
    }

    public void trackPageLoad(long loadTime)
    {
        adTracker.trackPageLoad(ad, loadTime);
    }

    public void saveState(@NonNull Bundle outState)
    {
        outState.putSerializable("Advertisement", ad);
    }

    public void restoreState(@Nullable Bundle savedInstanceState)
    {
        if (savedInstanceState != null &&
                savedInstanceState.containsKey("Advertisement"))
        {
            // Unlike the null-bundle and missing-key cases, a stored null is assigned as is,
            // leaving ad null afterwards.
            ad = (Advertisement) savedInstanceState.getSerializable(
                    "Advertisement");
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdRegistrationManager that = (AdRegistrationManager) o;

        // Two managers are equal when their ads are equal, or when both ads are null.
        return !(ad != null ? !ad.equals(that.ad) : that.ad != null);
    }

    @Override
    public int hashCode()
    {
        return ad != null ? ad.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "{ad: " + ad + "}";
    }
}
