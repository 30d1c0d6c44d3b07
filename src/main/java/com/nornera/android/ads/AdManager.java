/*
 * Drives one ad slot through request, display and periodic refresh. loadAd passes each call
 * through mustRequestNewAd, then either sends an AdRequestTask to the AdRequestManager or, if the
 * last request finished less than mRefreshInterval ago, has the AdRefresher wait out the rest. A
 * successful response applies its config and goes to loadFrom, which reuses or builds an
 * AdViewManager whose onAdViewReady stores the view, starts viewability tracking and schedules the
 * next refresh. mLoadState is shared by the request callbacks, the viewability listener and
 * AdRefresher; DESTROYED makes late responses return early and later loads fail. Errors and events
 * reach the optional AdManagerListener.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.nornera.android.ads.core.AdRequestManager;
import com.nornera.android.ads.core.AdRequestTask;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.core.AdsConfig;
import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdRequestParam;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.ads.private_.ViewabilityTracker;
import com.nornera.android.core.profile.UserProfile;
import com.nornera.android.ads.util.AdLoadTimer;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.BaseTask;
import com.nornera.android.core.util.DisplayHelper;
import com.nornera.android.core.util.ThreadManager;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdManager {
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    private long mRequestStartedTimestamp;
    /**
     * elapsedRealtime when the last ad view became ready or the last request failed; loadAd
     * measures the refresh interval from it.
     */
    @VisibleForTesting
    private long mRequestCompletedTimestamp;
    private ErrorNotifier errorNotifier;
    private AdRequestManager adRequestManager;
    private AdViewManager mAdViewManager;
    private Advertisement mCurrentAd;
    private AdRefresher mAdRefresher;
    /**
     * Refresh period in milliseconds, also the minimum gap loadAd keeps between completed
     * requests; REFRESH_DISABLED (0) turns refresh off, and server config may replace it.
     */
    private long mRefreshInterval;
    /**
     * Set only by the viewability listener's onFocusChanged and reset to false for each new ad
     * view; AdRefresher schedules only while it is true.
     */
    private boolean mIsAdViewable;
    private AdType mRequestedType;
    private String mAdUnitId;
    private View mAdView;
    private AdViewManagerBuilder mAdViewManagerBuilder;
    private ViewabilityTracker mViewabilityTracker;
    /**
     * One of UNLOADED, LOADING, DEFAULT (an ad view is ready), ON_AD_ERROR or DESTROYED;
     * AdRefresher reads it to decide whether a refresh may be scheduled.
     */
    private int mLoadState;
    private AdManagerListener mAdManagerListener;
    /**
     * Last request passed to loadAd, reused by every automatic refresh.
     */
    @VisibleForTesting
    private AdRequest mAdRequest;
    private AdLoadTimer adLoadTimer;
    public static final String TAG = LogTags.getTag(AdManager.class);
    private static final int LOADING = 1;
    private static final int DEFAULT = 2;
    private static final int ON_AD_ERROR = 3;
    private static final int DESTROYED = 4;
    private static final int REFRESH_INTERVAL_DEFAULT = 30 * 1000; // 30s
    /**
     * Shares the value 0 with UNLOADED but is a refresh interval, not a load state.
     */
    private static final int REFRESH_DISABLED = 0;
    private static final int UNLOADED = 0;

    /**
     * Receives the callbacks of whichever AdViewManager loadFrom picked.
     */
    private AdViewManager.Listener mAdViewManagerListener = new AdViewManager.Listener() {
        @Override
        public final void onAdViewReady(Advertisement ad, View adView) {
            // Counts as request completion for the throttle in loadAd.
            mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
            // When a different ad replaces the shown one, the old ad's tracking is stopped;
            // reloading the same ad skips this.
            if (mCurrentAd != null && mCurrentAd != ad) {
                mViewabilityTracker.stopTracking(mCurrentAd);
            }
            // Viewability of the new view is unknown until the tracker calls onFocusChanged.
            mIsAdViewable = false;
            mAdView = adView;
            mCurrentAd = ad;
            mViewabilityTracker.trackWithListener(ad, adView, new ViewabilityTracker.ViewabilityListener() {
                @Override
                public void onViewable() {
                    onVisualizationRegistered();
                }

                @Override
                public void onFocusChanged(boolean isViewable) {
                    mIsAdViewable = isViewable;
                    onVisibilityChanged(mAdView, mIsAdViewable);
                }
            });
            // Set before scheduling because isRefreshAllowed requires DEFAULT or ON_AD_ERROR.
            mLoadState = DEFAULT;
            adLoadTimer.stop(ad, true);
            DevLogger.i("Ad view is ready");
            // Copies mRefreshInterval, including any value applyConfig set, into the refresher.
            // Because mIsAdViewable was reset above, the scheduleRefresh below succeeds only if
            // onFocusChanged(true) already ran inside trackWithListener; otherwise the first
            // onFocusChanged(true) starts refresh through resumeRefresh with this full interval.
            mAdRefresher.updateRefreshInterval();
            mAdRefresher.scheduleRefresh();
            if (mAdManagerListener != null) {
                mAdManagerListener.onAdViewReady(AdManager.this);
            }
        }

        @Override
        public boolean isViewable(Advertisement ad) {
            return mViewabilityTracker.isViewable(ad);
        }

        @Override
        public void onAdLeftApplication() {
            if (mAdManagerListener != null) {
                mAdManagerListener.onAdLeftApplication(AdManager.this);

            }
        }
    };

    /**
     * A null viewabilityTracker is replaced by a new ViewabilityTracker; errorNotifier and
     * adRequestManager come from AdsServiceLocator here and again on every loadAd.
     */
    public AdManager(AdViewManagerBuilder adViewManagerBuilder, AdType type, ViewabilityTracker viewabilityTracker, AdManagerListener listener) {
        mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
        mViewabilityTracker = viewabilityTracker != null ? viewabilityTracker : new ViewabilityTracker();
        mIsAdViewable = false;
        mAdManagerListener = listener;
        mRequestedType = type;
        mAdViewManagerBuilder = adViewManagerBuilder;
        errorNotifier = AdsServiceLocator.getLogger();
        // Built after mRefreshInterval and errorNotifier are assigned because the AdRefresher
        // constructor copies both; its errorNotifier copy is not updated when loadAd fetches the
        // manager's again.
        mAdRefresher = new AdRefresher(this);
        adRequestManager = AdsServiceLocator.getAdsCore();
        adLoadTimer = new AdLoadTimer();
        mLoadState = UNLOADED;
    }

    /**
     * Builds an AdRequest with the saved UserProfile only while ADS_MODULE reports valid;
     * otherwise null is passed on, and then the id from setAdUnitId is not applied.
     */
    public final void loadAd(@NonNull Context context) {
        AdRequest request = null;
        if (AdsErrorCodes.ADS_MODULE.isValid()) {
            request = new AdRequest();
            request.setUserProfile(UserProfile.getSavedProfile(context));
        }
        this.loadAd(context, request);
    }

    public final void loadAd(@NonNull Context context, AdRequest request) {
        adLoadTimer.start();
        AdsErrorCodes.ADS_MODULE.initialize(context);
        // Fetched again after initialize so both refer to what the locator provides once the
        // module is set up.
        errorNotifier = AdsServiceLocator.getLogger();
        adRequestManager = AdsServiceLocator.getAdsCore();
        mRequestStartedTimestamp = SystemClock.elapsedRealtime();
        DevLogger.i("Loading ad view" + (request != null ? (". " + request) : ""));
        // mustRequestNewAd reports its own failures; a false result leaves any pending refresh as
        // it is.
        if (mustRequestNewAd()) {
            // Cancels a pending refresh, keeping its remaining time, before a new request or wait
            // is set up, so at most one load is pending.
            mAdRefresher.pauseRefresh();
            mAdRequest = request;
            // An ad unit id already on the request wins; otherwise the one from setAdUnitId is
            // filled in.
            if (mAdRequest != null && mAdRequest.getAdUnitId() == null) {
                request.setAdUnitId(mAdUnitId);
            }
            // A new request goes out only when TimeUtils judges that mRefreshInterval has passed
            // since mRequestCompletedTimestamp.
            if (TimeUtils.isIntervalElapsed(mRequestCompletedTimestamp, SystemClock.elapsedRealtime(), mRefreshInterval)) {
                requestAd(context, new AdRequestParam(getType(), mAdRequest));
            } else {
                // Example: with a 30000 ms interval and an ad ready 12000 ms ago, the refresher is
                // asked to load again in 18000 ms; that scheduling applies AdRefresher's own
                // checks and may not take place.
                long elapsed = SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;
                mAdRefresher.scheduleRefreshAfter(mRefreshInterval - elapsed);
            }
        }
    }

    private void requestAd(@NonNull Context context, AdRequestParam adRequest) {
        // While LOADING, further loadAd calls are ignored until a callback or destroy moves the
        // state on.
        mLoadState = LOADING;
        AdRequestTask<AdResponse> adRequestTask = new AdRequestTask<AdResponse>(context, adRequest, new AdResponseParser()) {
            @Override
            public void onSuccess(AdResponse result) {
                // A manager destroyed while the request was out takes no ad and stays destroyed.
                if (mLoadState == DESTROYED) {
                    return;
                }
                Advertisement advertisement = result.getAdvertisement();
                AdsConfig adsConfig = result.getConfig();

                // Applied before loadFrom so that onAdViewReady, which copies mRefreshInterval
                // into the refresher, sees the server interval.
                if (adsConfig != null) {
                    applyConfig(adsConfig);
                }
                if (advertisement != null) {
                    loadAdvertisement(advertisement);
                }
            }

            @Override
            public void onError(AdError adError) {
                if (mLoadState == DESTROYED) {
                    return;
                }
                // A failure counts as completion for the throttle, and ON_AD_ERROR lets
                // isRefreshAllowed schedule a retry after the current interval.
                mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
                mLoadState = ON_AD_ERROR;
                notifyAdError(adError);
                mAdRefresher.scheduleRefresh();
            }

            private void applyConfig(AdsConfig adsConfig) {
                setRefreshInterval(adsConfig.getRefreshInterval());
            }

            private void loadAdvertisement(Advertisement advertisement) {
                loadFrom(advertisement);
            }
        };
        adRequestManager.execute(adRequestTask);
    }

    /**
     * Public entry for showing an already parsed Advertisement; requestAd's success path also ends
     * here. On success mLoadState is left alone here, and DEFAULT is set when the view manager
     * calls onAdViewReady.
     */
    public void loadFrom(Advertisement advertisement) {
        try {
            AdViewManager viewManager;
            if (mAdViewManager == null) {
                viewManager = mAdViewManagerBuilder.setAdvertisement(advertisement).build();
            } else {
                // The existing AdViewManager is reused when it can show the new content type;
                // otherwise it is destroyed and a fresh one is built from the same builder.
                if (mAdViewManager.canDisplay(advertisement.getContentType())) {
                    viewManager = mAdViewManager;
                } else {
                    mAdViewManager.destroy();
                    viewManager = mAdViewManagerBuilder.setAdvertisement(advertisement).build();
                }
            }
            viewManager.load(advertisement, mAdViewManagerListener);
            // Stored only after load returns without throwing.
            mAdViewManager = viewManager;
        } catch (Throwable ex) {
            // The load has ended, so a later loadAd may request again.
            mLoadState = ON_AD_ERROR;
            errorNotifier.notifyError(TAG, ex, AdsErrorCodes.ADS_MODULE);
            if (mAdManagerListener != null) {
                mAdManagerListener.onAdError(this, AdError.INTERNAL_ERROR);
            }
        }
    }

    /**
     * Checks run in order: SDK version, module validity, destroyed, already loading, then
     * AdValidator. DESTROYED and LOADING return false without touching mLoadState or the
     * refresher; the other failures go through onValidationError. Only a passing AdValidator
     * returns true.
     */
    private boolean mustRequestNewAd() {
        boolean isValid = false;
        if (!Validator.isValidSDKVersion()) {
            onValidationError("loadAd() failed. Invalid SDK version.", AdError.INVALID_SDK_VERSION);

        } else if (!AdsErrorCodes.ADS_MODULE.isValid()) {
            onValidationError("loadAd() failed. The SDK is in a invalid state. Check the log for the error that caused it", AdError.INTERNAL_ERROR);

        } else if (mLoadState == DESTROYED) {
            DevLogger.w("loadAd() failed. Ad view already destroyed");
            // The listener hears INVALID_REQUEST, but the state stays DESTROYED.
            notifyAdError(AdError.INVALID_REQUEST);

        } else if (mLoadState == LOADING) {
            // No listener call and no state change here.
            DevLogger.w("loadAd() was ignored. Ad view is already loading.");

        } else {
            try {
                AdValidator.validateAdManager(this);
                isValid = true;

            } catch (AdvertisementException e) {
                onValidationError("loadAd() failed. Invalid request with error: " + e.getError(), AdError.INVALID_REQUEST);
            }
        }
        return isValid;
    }

    /**
     * ON_AD_ERROR is set before scheduleRefresh so isRefreshAllowed can pass; the retry still
     * needs an ad view that is viewable with refresh enabled.
     */
    private void onValidationError(String message, AdError error) {
        mLoadState = ON_AD_ERROR;
        DevLogger.w(message);
        notifyAdError(error);
        mAdRefresher.scheduleRefresh();
    }

    public void onVisualizationRegistered() {
        if (mAdViewManager != null) {
            mAdViewManager.registerVisualization();
        }
    }

    private void onVisibilityChanged(View adView, boolean isVisible) {
        // Refresh is left alone while the view renders in a layout editor (isInEditMode) or the
        // SDK version is invalid.
        if (!adView.isInEditMode() && Validator.isValidSDKVersion()) {
            if (isVisible) {
                mAdRefresher.resumeRefresh();

            } else {
                mAdRefresher.pauseRefresh();
            }
        }
    }

    private void notifyAdError(AdError error) {
        DevLogger.w("AdManager error: (" + error + ")");
        // mCurrentAd is null before any ad has loaded, or the previously shown ad after a failed
        // refresh.
        adLoadTimer.stop(mCurrentAd, false);
        if (mAdManagerListener != null) {
            mAdManagerListener.onAdError(this, error);
        }
    }

    public void resume() {
        if (Validator.isValidSDKVersion()) {
            mAdRefresher.resumeRefresh();
        }
    }

    public void pause() {
        if (Validator.isValidSDKVersion()) {
            mAdRefresher.pauseRefresh();
        }
    }

    /**
     * Does nothing when the SDK version is invalid.
     */
    public void destroy() {
        if (Validator.isValidSDKVersion()) {
            // Set first so request callbacks still in flight return early and loadAd rejects later
            // calls.
            mLoadState = DESTROYED;
            mAdRefresher.pauseRefresh();
            mViewabilityTracker.destroy();
            if (mAdViewManager != null) {
                mAdViewManager.destroy();
            }
            // A zero interval makes isRefreshEnabled false, so isRefreshAllowed blocks further
            // scheduling.
            setRefreshInterval(REFRESH_DISABLED);
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
        }
    }

    public final boolean isLoaded() {
        return mLoadState == DEFAULT;
    }

    private void setRefreshInterval(long interval) {
        mRefreshInterval = interval;
    }

    private long getRefreshInterval() {
        return mRefreshInterval;
    }

    public void setRefreshEnabled(boolean enabled) {
        if (enabled) {
            // Enabling resets to the 30 s default, replacing any interval from server config; the
            // refresher's stored copy changes at the next onAdViewReady, while scheduleRefresh
            // reads this field directly.
            mRefreshInterval = REFRESH_INTERVAL_DEFAULT;

        } else {
            mRefreshInterval = REFRESH_DISABLED;
        }
    }

    /**
     * @return the ad type that is being requested.
     */
    public final AdType getType() {
        return mRequestedType;
    }

    public final void setType(AdType type) {
        mRequestedType = type;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public View getAdView() {
        return mAdView;
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.mAdManagerListener = listener;
    }

    public boolean isRefreshEnabled() {
        return mRefreshInterval != REFRESH_DISABLED;
    }

    /**
     * Posts delayed reloads through ThreadManager. refreshPending keeps at most one task posted:
     * scheduling flips it from false to true and cancelling flips it back. refreshIntervalMillis
     * holds the delay resumeRefresh uses, which pauseRefresh shortens by the time already waited.
     */
    private static class AdRefresher {
        private AtomicBoolean refreshPending = new AtomicBoolean(false);
        private long refreshIntervalMillis;
        private BaseTask refreshTask;
        private DisplayHelper displayHelper;

        private AdManager adManager;
        /**
         * elapsedRealtime when the current task was posted; pauseRefresh measures the time waited
         * from it.
         */
        private long scheduledAtMillis;
        private ErrorNotifier errorNotifier;

        AdRefresher(AdManager manager) {
            refreshIntervalMillis = manager.getRefreshInterval();
            adManager = manager;
            errorNotifier = manager.errorNotifier;
            displayHelper = AdsServiceLocator.getDisplayHelper();
        }

        /**
         * Checked when scheduling: an ad view exists, refresh is enabled, the view is viewable and
         * the state is DEFAULT or ON_AD_ERROR, so LOADING, UNLOADED and DESTROYED all block it.
         */
        private boolean isRefreshAllowed(@Nullable AdManager adManager) {
            boolean adManagerReady = adManager != null;
            boolean adViewReady = adManagerReady && adManager.mAdView != null;
            boolean refreshable = adViewReady && adManager.isRefreshEnabled();
            boolean viewable = refreshable && adManager.mIsAdViewable;
            return viewable && (adManager.isLoaded() || adManager.mLoadState == ON_AD_ERROR);
        }

        /**
         * Checked when the task fires: an ad view exists, the screen is on, and the view is
         * viewable or the last load failed.
         */
        private boolean isRefreshAllowedWhenConnected(@Nullable AdManager adManager) {
            boolean adManagerReady = adManager != null;
            boolean adViewReady = adManagerReady && adManager.mAdView != null;
            boolean isOn = adViewReady && displayHelper.isScreenOn();
            return isOn && (adManager.mIsAdViewable || adManager.mLoadState == ON_AD_ERROR);
        }

        public boolean scheduleRefresh() {
            // Uses the manager's current interval but, unlike scheduleRefreshAfter, does not store
            // it in refreshIntervalMillis.
            return adManager != null && scheduleRefreshTask(adManager.getRefreshInterval());
        }

        public boolean scheduleRefreshAfter(long intervalMillis) {
            boolean scheduled = scheduleRefreshTask(intervalMillis);
            if (scheduled) {
                // Stored so a later pause and resume continue from this shortened wait.
                refreshIntervalMillis = intervalMillis;
                DevLogger.i("Ad view refresh was started. Will refresh in " + intervalMillis + "ms.");
            }
            return scheduled;
        }

        public boolean resumeRefresh() {
            // Returns false without logging when a task is already pending or isRefreshAllowed
            // fails.
            boolean scheduled = scheduleRefreshTask(refreshIntervalMillis);
            if (scheduled) {
                DevLogger.i("Ad view refresh was resumed. Will refresh in " + refreshIntervalMillis + "ms.");
            }
            return scheduled;
        }

        public boolean pauseRefresh() {
            // When no task was pending, nothing is cancelled and the stored interval stays
            // unchanged.
            boolean canceled = cancelRefreshTask();
            if (canceled) {
                // Example: 30000 ms stored and paused 12000 ms after posting leaves 18000 ms for
                // the next resume; max clamps an overdue task to 0.
                long elapsedSinceScheduled = SystemClock.elapsedRealtime() - scheduledAtMillis;
                refreshIntervalMillis = Math.max(0, refreshIntervalMillis - elapsedSinceScheduled);
                DevLogger.i("Ad view refresh was paused " + refreshIntervalMillis + "ms before refreshing.");

            }
            return canceled;
        }

        public void updateRefreshInterval() {
            refreshIntervalMillis = adManager.getRefreshInterval();
        }

        private boolean scheduleRefreshTask(long delayMillis) {
            boolean scheduled = false;
            // The flag is claimed only after isRefreshAllowed passes, so a failed check never
            // leaves it set.
            if (isRefreshAllowed(adManager) && refreshPending.compareAndSet(false, true)) {
                refreshTask = new BaseTask() {
                    @Override
                    public void execute() {
                        // Cleared before loadAd so that loadAd's own scheduling, such as the
                        // throttled wait, can post the next task.
                        refreshPending.set(false);
                        try {
                            if (isRefreshAllowedWhenConnected(adManager)) {
                                // Reloads with the stored mAdRequest through the full loadAd path,
                                // including mustRequestNewAd and the interval throttle.
                                adManager.loadAd(adManager.getAdView().getContext(), adManager.mAdRequest);

                            } else {
                                DevLogger.i("Ad view refresh was canceled. Ad view is not visible.");
                            }
                        } catch (Throwable ex) {
                            errorNotifier.notifyError(TAG, ex, AdsErrorCodes.ADS_MODULE);
                        }
                        // loadAd may have scheduled the next refresh already; that one stays held so
                        // pause and destroy can cancel it.
                        if (refreshTask == this) {
                            refreshTask = null;
                        }
                    }
                };
                ThreadManager.postDelayed(refreshTask, delayMillis, TimeUnit.MILLISECONDS);
                // Taken right after posting; pauseRefresh's remaining-time arithmetic depends on
                // it.
                scheduledAtMillis = SystemClock.elapsedRealtime();
                scheduled = true;
            }
            return scheduled;
        }

        private boolean cancelRefreshTask() {
            boolean canceled = false;
            // Only a pending task is cancelled; resetting the flag lets the next schedule proceed.
            if (refreshPending.compareAndSet(true, false)) {
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                canceled = true;
            }
            return canceled;
        }
    }
}
