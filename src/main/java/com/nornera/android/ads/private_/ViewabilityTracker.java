/*
 * Decides whether ad views stay on screen long enough to count as viewable, keeping one
 * AdViewTimer per ad. Views bind to their ad's timer right away if attached, or once an attach
 * listener fires. Listeners sit on one root view's ViewTreeObserver. Each pre-draw posts a check
 * to the main looper 200 ms later. Losing window focus pauses every timer. Each check asks the
 * evaluator about every bound view, resumes, starts or pauses the timers, and posts again while
 * any view is still building up visible time. stopTracking and destroy pause, register and release
 * timers.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.Clock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewabilityTracker
{

	private static final String logTag = LogTags.getTag(ViewabilityTracker.class);

	@NonNull
	private final AdViewabilityChecker evaluator;

	private ErrorLogger logger;

	private AdsConfigProvider configProvider;

	private Clock clock;

	/**
	 * Keyed by ad with strong references; entries leave only through detachTracker or destroy.
	 */
	@VisibleForTesting
	HashMap<Advertisement, AdViewTimer> trackers;

	/**
	 * Weak keys let a garbage-collected view drop out. attachTracker keeps each timer bound to one
	 * view at most.
	 */
	@VisibleForTesting
	WeakHashMap<View, AdViewTimer> visibleViews;

	/**
	 * Views waiting for their first attach, each with the timer to bind once attached.
	 */
	@VisibleForTesting
	WeakHashMap<View, AdViewTimer> pendingViews;

	/**
	 * The root whose observer holds the listeners; it is also the source of the context handed to
	 * timers.
	 */
	@NonNull
	@VisibleForTesting
	WeakReference<View> rootView;

	@NonNull
	private final ViewCheckRunnable checkRunnable;

	@NonNull
	private final Handler handler;

	/**
	 * Stops a second runnable from being posted while one is queued, so each burst of pre-draws
	 * leads to a single check.
	 */
	private boolean checkScheduled;

	@VisibleForTesting
	ViewTreeObserver.OnPreDrawListener preDrawListener;

	@VisibleForTesting
	ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

	public ViewabilityTracker()
	{
		this(new AdViewabilityChecker());
	}

	public ViewabilityTracker(@NonNull AdViewabilityChecker evaluator)
	{
		this.evaluator = evaluator;
		this.logger = AdsServiceLocator.getLogger();
		this.configProvider = AdsServiceLocator.getAdsConfigHandler();
		this.clock = AdsServiceLocator.getClock();
		this.trackers = new HashMap<>();
		this.visibleViews = new WeakHashMap<>();
		this.pendingViews = new WeakHashMap<>();
		this.rootView = new WeakReference<>(null);
		this.checkRunnable = new ViewCheckRunnable();
		this.handler = new Handler(Looper.getMainLooper());
		this.checkScheduled = false;
		this.preDrawListener = new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// Returning false after an error cancels that drawing pass; otherwise drawing goes
				// ahead.
				boolean ret = true;
				try {
					scheduleCheck();
				} catch (Throwable e) {
					logger.logError(logTag, e, AdsErrorCodes.INTERNAL_ERROR);
					ret = false;
				}
				return ret;
			}
		};
		// The focus-change listener type exists only from API 18. On older devices the field stays
		// null and registerListeners skips it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener()
			{
				@Override
				public void onWindowFocusChanged(boolean hasFocus)
				{
					// Only focus loss acts here. Timers resume when a later check finds the view
					// viewable.
					if (!hasFocus) {
						try {
							for (AdViewTimer tracker : trackers.values()) {
								tracker.pause();
							}
						} catch (Throwable e) {
							logger.logError(logTag, e, AdsErrorCodes.INTERNAL_ERROR);
						}
					}
				}
			};
		}
	}


	public void track(@NonNull Advertisement ad, @NonNull View view)
	{
		trackWithListener(ad, view, null);
	}


	public void trackWithListener(@NonNull Advertisement ad, @NonNull View view, ViewabilityListener viewabilityListener)
	{
		// Check if this ad view was already registered
		if (!visibleViews.containsKey(view) || !visibleViews.get(view).getAd().equals(ad)) {
			// An existing timer is reused, so a later call with a new listener or a different
			// config has no effect on it.
			AdViewTimer tracker = trackers.get(ad);
			if (tracker == null) {
				tracker = new AdViewTimer(ad, configProvider.getViewabilityConfig(), clock, viewabilityListener);
				trackers.put(ad, tracker);
			}
			if (ViewUtils.isViewAttached(view)) {
				attachTracker(view, tracker);
			} else {
				// View is not attached yet
				pendingViews.put(view, tracker);
				// This listener removes itself on the first attach. If stopTracking has already
				// removed the pending entry, remove returns null and nothing is bound.
				view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
				{
					@Override
					public void onViewAttachedToWindow(View v)
					{
						try {
							v.removeOnAttachStateChangeListener(this);
							AdViewTimer tracker = pendingViews.remove(v);
							if (tracker != null) {
								attachTracker(v, tracker);
							}
						} catch (Throwable e) {
							logger.logError(logTag, e, AdsErrorCodes.INTERNAL_ERROR);
						}
					}

					@Override
					public void onViewDetachedFromWindow(View v)
					{
						// Do nothing
					}
				});
			}
		}

	}


	private void attachTracker(@NonNull View view, @NonNull AdViewTimer tracker)
	{
		// Listeners move to the root of the most recently attached view whenever that root differs
		// from the stored one.
		View rootView = view.getRootView();
		// Check if we should change the listeners root view
		if (!rootView.equals(this.rootView.get())) {
			this.rootView = new WeakReference<>(rootView);
			if (!registerListeners(rootView, preDrawListener, windowFocusListener)) {
				// Could not register listeners, start tracking right away
				tracker.startTracking(view.getContext());
			}
		}
		// Replace any view previously bound to this tracker
		if (visibleViews.containsValue(tracker)) {
			// Removes one entry that maps to this timer, so a view rebound to the same ad replaces
			// the old view.
			visibleViews.values().remove(tracker);
		}
		visibleViews.put(view, tracker);
		// Checks a newly bound view without waiting for the next pre-draw.
		scheduleCheck();
	}


	public void stopTracking(@NonNull Advertisement ad)
	{
		// An ad that isn't tracked is ignored, and the context can be null once the root has been
		// collected.
		final AdViewTimer tracker = trackers.get(ad);
		if (tracker != null) {
			detachTracker(currentContext(), tracker);
		}
	}


	private void detachTracker(@Nullable Context context, @NonNull AdViewTimer tracker)
	{
		// Pausing first stops the visible time from growing before registerAd runs.
		tracker.pause();
		tracker.registerAd(context);
		// Remove view
		if (visibleViews.containsValue(tracker)) {
			visibleViews.values().remove(tracker);
		}
		// Remove from pending views
		if (pendingViews.containsValue(tracker)) {
			pendingViews.values().remove(tracker);
		}
		// Remove from trackers
		trackers.remove(tracker.getAd());
		// Release the tracker
		tracker.release();
	}


	public boolean isViewable(Advertisement ad)
	{
		AdViewTimer tracker = trackers.get(ad);
		// False for untracked ads, and stays false until a check or the fallback path calls
		// startTracking.
		return tracker != null && tracker.isStarted();
	}


	public void destroy()
	{
		// Listeners must be removed before the fields are nulled, since unregistering needs the
		// same instances.
		unregisterListeners(rootView.get(), preDrawListener, windowFocusListener);
		preDrawListener = null;
		windowFocusListener = null;
		// Register ad displays
		Context context = currentContext();
		// detachTracker removes entries from trackers, so the loop works on a copy to avoid a
		// ConcurrentModificationException.
		for (AdViewTimer tracker : new ArrayList<>(trackers.values())) {
			detachTracker(context, tracker);
		}
		// Clear all collections
		trackers.clear();
		visibleViews.clear();
		pendingViews.clear();
	}


	@Nullable
	private Context currentContext()
	{
		View valid = this.rootView.get();
		return valid != null ? valid.getContext() : null;
	}


	private void scheduleCheck()
	{
		// Only attached views count, so ads whose views are all pending never trigger a check.
		if (!checkScheduled && !visibleViews.isEmpty()) {
			checkScheduled = true;
			handler.postDelayed(checkRunnable, 200);
		}
	}


	private static boolean registerListeners(@Nullable View view,
	                                         @Nullable ViewTreeObserver.OnPreDrawListener preDrawListener,
	                                         @Nullable ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener)
	{
		boolean ret = false;
		if (view != null) {
			ViewTreeObserver vto = view.getViewTreeObserver();
			// A dead observer can't take listeners, which makes this return false and leads
			// attachTracker to start tracking at once.
			if (vto.isAlive()) {
				// Register predraw listener
				if (preDrawListener != null) {
					vto.addOnPreDrawListener(preDrawListener);
				}
				// Register window focus listener on API 18+
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && windowFocusListener != null) {
					vto.addOnWindowFocusChangeListener(windowFocusListener);
				}
				ret = true;
			}
		}
		return ret;
	}


	private static boolean unregisterListeners(@Nullable View view,
	                                           @Nullable ViewTreeObserver.OnPreDrawListener preDrawListener,
	                                           @Nullable ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener)
	{
		boolean ret = false;
		// With null listeners, as after destroy, nothing is unregistered and false is returned.
		if (view != null && preDrawListener != null) {
			ViewTreeObserver vto = view.getViewTreeObserver();
			if (vto.isAlive()) {
				// Unregister predraw listener
				vto.removeOnPreDrawListener(preDrawListener);
				// Unregister window focus listener on API 18+
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					vto.removeOnWindowFocusChangeListener(windowFocusListener);
				}
				ret = true;
			}
		}
		return ret;
	}


	class ViewCheckRunnable implements Runnable
	{

		@Override
		public void run()
		{
			try {
				// Cleared first, so both the reschedule below and pre-draws during the check can
				// post a new run.
				checkScheduled = false;
				boolean anyIncomplete = false;
				for (Map.Entry<View, AdViewTimer> view : visibleViews.entrySet()) {
					// checkView comes first so every view gets checked; written the other way
					// round, || would skip the rest after the first incomplete one.
					anyIncomplete = checkView(view.getKey(), view.getValue()) || anyIncomplete;
				}
				if (anyIncomplete) {
					scheduleCheck();
				}
			} catch (Throwable e) {
				logger.logError(logTag, e, AdsErrorCodes.INTERNAL_ERROR);
			}
		}


		private boolean checkView(@Nullable View view, @Nullable AdViewTimer tracker)
		{
			boolean incomplete = false;
			if (view != null && tracker != null) {
				// Result 3 means viewable and 2 means partly visible; any other value pauses the
				// timer.
				int viewability = evaluator.getViewability(view, tracker.getMinVisiblePercent());
				switch (viewability) {
					case 3:
						// Viewable
						tracker.resume();
						if (!tracker.isStarted()) {
							// A viewable view whose accumulated time is still below the minimum
							// duration is marked incomplete, which posts another check 200 ms
							// later.
							if (evaluator.isDurationReached(tracker.getAccumulatedVisible(), tracker.getMinDuration())) {
								tracker.startTracking(view.getContext());
							} else {
								incomplete = true;
							}
						}
						break;
					case 2:
						// We don't want to pause timers if only part of the ad is visible
						tracker.ensureStarted();
						break;
					default:
						// A paused view doesn't ask for a reschedule; its next check comes from a
						// pre-draw.
						tracker.pause();
						break;
				}
			}
			return incomplete;
		}
	}

	/**
	 * Handed to each new AdViewTimer; it is ignored when a timer for the ad already exists.
	 */
	public interface ViewabilityListener
	{
		void onViewable();

		void onFocusChanged(boolean hasFocus);
	}
}
