/*
 * Tracks the viewability timing of one ad. resume and pause bracket the visible spans, measured
 * with SystemClock.elapsedRealtime, and add each span to totalVisible. Wall times such as
 * startWallTime and viewableTime come from the injected Clock instead. startTracking marks the ad
 * viewable once, registers its URLs and notifies the listener. After release drops the ad and the
 * registrar, later startTracking and registerAd calls do nothing.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.Clock;

public class AdViewTimer
{
    /**
     * Elapsed realtime of the first resume or ensureStarted call. The value 0 means not yet set.
     * It is never reset, so lastVisibleDuration is always measured from this first start.
     */
    private long startElapsed;
    private AdUrlRegistrar urlRegistrar;

    @Nullable
    private Advertisement ad;
    private ViewabilityConfig threshold;
    private Clock clock;

    private long startWallTime;
    private long viewableTime;

    /**
     * Elapsed realtime of the latest resume. The value 0 means paused, and this is how resume and
     * pause tell whether a visible span is open.
     */
    private long lastResumeElapsed;
    private long totalVisible;
    private long lastVisibleDuration;
    private ViewabilityTracker.ViewabilityListener listener;

    private boolean started;
    private boolean ended;

    AdViewTimer(@NonNull Advertisement ad, @NonNull ViewabilityConfig threshold, @NonNull Clock clock,
                @Nullable ViewabilityTracker.ViewabilityListener listener)
    {
        this.ad = ad;
        startWallTime = 0;
        viewableTime = 0;
        lastResumeElapsed = 0;
        totalVisible = 0;
        lastVisibleDuration = 0;
        started = false;
        ended = false;
        urlRegistrar = new AdUrlRegistrar(ad);
        this.threshold = threshold;
        this.clock = clock;
        this.listener = listener;
    }

    public Advertisement getAd()
    {
        return ad;
    }

    public long getViewableTime()
    {
        return viewableTime;
    }

    public long getStartWallTime()
    {
        return startWallTime;
    }

    public long getTotalVisible()
    {
        return totalVisible;
    }

    public long getLastVisibleDuration()
    {
        return lastVisibleDuration;
    }

    int getMinVisiblePercent()
    {
        return threshold == null ? 0 : threshold.getViewRatioPercent();
    }

    /**
     * Video ads use the config's video time, or 2000 ms without a config. Other ads, and a
     * released timer whose ad is null, use the ad view time, or 1000 ms without a config.
     */
    int getMinDuration()
    {
        if (ad == null)
        {
            int adShowTime = 1000;
            if (threshold != null)
            {
                adShowTime = threshold.getAdViewTime();
            }
            return adShowTime;
        }

        if (ad.isVideo())
        {
            return threshold == null ? 2000 : threshold.getVideoTime();
        }
        else
        {
            int adShowTime = 1000;
            if (threshold != null)
            {
                adShowTime = threshold.getAdViewTime();
            }
            return adShowTime;
        }
    }

    void startTracking(@NonNull Context context)
    {
        // Fires only once per timer; after release the registrar is null and this does nothing.
        if (!started && urlRegistrar != null)
        {
            // viewableTime is wall-clock time from the injected Clock, not elapsed realtime.
            viewableTime = clock.getCurrentTime();
            urlRegistrar.registerAll(context);
            started = true;

            if (listener != null)
            {
                listener.onViewable();
            }
        }
    }

    protected void registerAd(@Nullable Context context)
    {
        if (ad != null && context != null)
        {
            AdsServiceLocator.getAdTracker().trackScreenImpression(ad, this);
        }
    }

    long getAccumulatedVisible() {
        return totalVisible;
    }

    void resume()
    {
        long currentElapsed = SystemClock.elapsedRealtime();
        // A second resume while a span is open adds the span so far and restarts it at the current
        // time. For example, resumed at 5000 and resumed again at 5600: totalVisible grows by 600
        // and lastResumeElapsed becomes 5600.
        if (lastResumeElapsed > 0)
        {
            totalVisible += (currentElapsed - lastResumeElapsed);
        } else {
            if (listener != null) {
                listener.onFocusChanged(true);
            }
            // Focus gained is reported only when no span is open. Setting ended here keeps pause's
            // later check from sending a second focus-lost.
            ended = true;
        }

        if (startElapsed == 0) {
            startWallTime = clock.getCurrentTime();
            startElapsed = SystemClock.elapsedRealtime();
        }

        lastResumeElapsed = currentElapsed;
    }

    void ensureStarted()
    {
        if (startElapsed == 0) {
            startWallTime = clock.getCurrentTime();
            startElapsed = SystemClock.elapsedRealtime();
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    protected void pause()
    {
        long currentElapsed = SystemClock.elapsedRealtime();
        if (lastResumeElapsed > 0)
        {
            totalVisible += (currentElapsed - lastResumeElapsed);
            // lastVisibleDuration runs from the first start, not from this resume. For example,
            // started at 1000, resumed at 4000 and paused at 4500: totalVisible grows by 500, but
            // lastVisibleDuration is 3500.
            lastVisibleDuration = currentElapsed - startElapsed;

            //report to listener it was paused
            if (listener != null)
            {
                listener.onFocusChanged(false);
            }
        }

        lastResumeElapsed = 0;

        // Until startTracking has run, accumulated visibility is discarded at every pause.
        if (!started)
        {
            totalVisible = 0;
        }

        // Handles a pause with no earlier resume: focus lost is reported once, and ended is set so
        // it is not repeated.
        if (!ended)
        {
            if (listener != null)
            {
                listener.onFocusChanged(false);
            }
            ended = true;
        }
    }

    public boolean isStarted()
    {
        return started;
    }

    /**
     * After this call, getAd returns null and getMinDuration takes the non-video branch.
     */
    public void release()
    {
        ad = null;
        urlRegistrar = null;
    }
}
