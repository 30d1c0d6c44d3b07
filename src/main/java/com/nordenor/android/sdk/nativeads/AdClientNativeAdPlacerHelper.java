package com.nordenor.android.sdk.nativeads;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.nordenor.android.sdk.type.ParamsType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Places native ads from the AdSource into list positions computed by PlacementData and keeps
 * track of which view shows which ad. Placement runs later in a runnable posted to the handler,
 * not in the caller's stack.
 */
public class AdClientNativeAdPlacerHelper {
	/**
	 * Used instead of null so the listener can always be called without a null check.
	 */
	private static final AdClientNativeAdLoadedListener NO_OP_LISTENER = new AdClientNativeAdLoadedListener() {
		@Override
		public void onAdLoaded(final int position) {}
		@Override
		public void onAdRemoved(final int position) {}
	};
	
	/**
	 * AdView type for regular (non-ad) content.
	 */
	public static final int CONTENT_VIEW_TYPE = 0;

	/**
	 * AdView type for ad positions.
	 */
	public static final int DEFAULT_AD_VIEW_TYPE = -666;
	
	private AdClientNativeAdLoadedListener adLoadedListener = NO_OP_LISTENER;
	
	private final Activity activity;
	private final AdSource adSource;
	private final PositioningSource positioningSource;
	private PlacementData placementData;
	private PlacementData pendingPlacementData;
	
	/**
	 * Views are weak keys here, so recycled views drop out once collected. adToView and viewToAd
	 * are always updated together by bindViewToAd and unbindView.
	 */
	private final WeakHashMap<View, AdClientNativeAd> viewToAd;
	private final WeakHashMap<View, Integer> viewToPosition;
	private final HashMap<AdClientNativeAd, WeakReference<View>> adToView;
	private final VisibilityTracker visibilityTracker;
	
	private final Handler handler;
	private final Runnable placeAdsRunnable;

	private int itemCount;
	private boolean placementApplied;
	private boolean hasPendingPositioning;
	private boolean sourceReady;
	private boolean placeScheduled;

	private int rangeStart;
	private int rangeEnd;

	public AdClientNativeAdPlacerHelper(@NonNull final Activity activity, @NonNull final AdClientNativeAdPositioning.ClientPositioning adPositioning) {
		this(activity, new AdSource(), new ClientPositioningSource(adPositioning));
	}

	private AdClientNativeAdPlacerHelper(@NonNull final Activity activity, @NonNull final AdSource adSource, @NonNull final PositioningSource positioningSource) {
		if (activity == null) {
			throw new NullPointerException("activity is not allowed to be null");
		}
		if (adSource == null) {
			throw new NullPointerException("adSource is not allowed to be null");
		}
		if (positioningSource == null) {
			throw new NullPointerException("positioningSource is not allowed to be null");
		}

		this.activity = activity;
		this.positioningSource = positioningSource;
		this.adSource = adSource;

		// Starts empty so position queries made before positioning arrives still get an answer.
		placementData = PlacementData.empty();

		viewToAd = new WeakHashMap<>();
		viewToPosition = new WeakHashMap<>();
		adToView = new HashMap<>();
		visibilityTracker = new VisibilityTracker(activity);
		visibilityTracker.setVisibilityTrackerListener(new VisibilityTracker.VisibilityListener() {
			@Override
			public void onVisibilityChanged(@NonNull List<View> visibleViews, List<View> invisibleViews) {
				handleVisibleViews(visibleViews);
			}
		});

		handler = new Handler();
		placeAdsRunnable = new Runnable() {
			@Override
			public void run() {
				// The flag makes repeated schedulePlacement calls share one post. It is cleared
				// only after placing, so scheduling during a placement does not post again.
				if (placeScheduled) {
					placeAdsInCurrentRange();
					placeScheduled = false;
				}
			}
		};

		rangeStart = 0;
		rangeEnd = 0;
	}
	
	/**
	 * Sets the listener that is called each time a native ad is successfully loaded and placed into the data stream.
	 *
	 * @param listener {@link AdClientNativeAdLoadedListener} called when a native ad is loaded into the data stream.
	 */
	public void setAdLoadedListener(@Nullable final AdClientNativeAdLoadedListener listener) {
		// Passing null restores the no-op listener.
		adLoadedListener = listener == null ? NO_OP_LISTENER : listener;
	}
	
	/**
	 * Loads native ads based on positions in this object's {@link AdClientNativeAdPositioning.ClientPositioning} object.
	 *
	 * @param configuration     ad request parameters
	 * @param adRenderer        used for rendering
	 */
	public void loadAds(final HashMap<ParamsType, Object> configuration, final AdClientNativeAdRenderer adRenderer) {
		// Resets the handshake between positioning and ad arrival. Whichever of the two arrives
		// second applies the placement.
		placementApplied = false;
		hasPendingPositioning = false;
		sourceReady = false;

		adSource.setRenderer(adRenderer);
		
		positioningSource.loadPositions(configuration, new PositioningSource.PositioningListener() {
			@Override
			public void onLoad(@NonNull AdClientNativeAdPositioning.ClientPositioning positioning) {
				applyPositioning(positioning);
			}
		});

		// The listener is set before adSource.loadAds, so an immediate onAdsAvailable still
		// reaches onAdSourceReady.
		adSource.setListener(new AdSource.AdSourceListener() {
			@Override
			public void onAdsAvailable() {
				onAdSourceReady();
			}
		});

		adSource.loadAds(activity, configuration);
	}
	
	private void handleVisibleViews(@NonNull final List<View> visibleViews) {
		int start = Integer.MAX_VALUE;
		int end = 0;
		for (final View view : visibleViews) {
			final Integer position = viewToPosition.get(view);
			if (position != null) {
				start = Math.min(position, start);
				end = Math.max(position, end);
			}
		}
		// If no visible view has a tracked position, start stays Integer.MAX_VALUE. start + 100
		// then wraps negative, rangeEnd is negative and nothing is placed.
		placeAdsInRange(start, end + 1);
	}
	
	/**
	 * If ads are already available, the positioning is applied at once. Otherwise it is held until
	 * onAdSourceReady.
	 */
	private void applyPositioning(@NonNull final AdClientNativeAdPositioning.ClientPositioning positioning) {
		final PlacementData newData = PlacementData.fromPositioning(positioning);
		if (sourceReady) {
			applyPlacement(newData);
		} else {
			pendingPlacementData = newData;
		}
		hasPendingPositioning = true;
	}
	
	/**
	 * On the first ad arrival, any held positioning is applied. Later arrivals only reschedule
	 * placement into the existing layout.
	 */
	private void onAdSourceReady() {
		if (placementApplied) {
			schedulePlacement();
		} else {
			// Apply positioning data if present, otherwise no-op.
			if (hasPendingPositioning) {
				applyPlacement(pendingPlacementData);
			}
			sourceReady = true;
		}
	}
	
	private void applyPlacement(final PlacementData newData) {
		// Old ads are removed while the old PlacementData is still current, because removal must
		// use the old layout's positions.
		removeAdsInRange(0, itemCount);
		placementData = newData;
		placeAdsInCurrentRange();
		placementApplied = true;
	}
	
	/**
	 * The window is capped at 100 positions. For example, (10, 500) becomes 10..110.
	 */
	public void placeAdsInRange(final int start, final int end) {
		rangeStart = start;
		final int maxRange = 100;
		rangeEnd = Math.min(end, start + maxRange);
		schedulePlacement();
	}
	
	public boolean isAd(final int position) {
		return placementData.isPlacedAd(position);
	}
	
	public boolean isAdPosition(final int position) {
		return placementData.shouldPlaceAd(position);
	}
	
	/**
	 * Get the {@link AdClientNativeAdRenderer} currently used by this object.
	 */
	public AdClientNativeAdRenderer getRenderer() {
		return adSource.getRenderer();
	}

	/**
	 * Clears any placed ads and cancels loading of any additional ads.
	 */
	public void clearAds() {
		removeAdsInRange(0, itemCount);
		adSource.clear();
	}

	/**
	 * Resumes all placed native ads.
	 */
	public void resume() {
		placementData.resumeAds();
	}

	/**
	 * Pauses all placed native ads.
	 */
	public void pause() {
		placementData.pauseAds();
	}

	public void destroy() {
		handler.removeMessages(0);
		adSource.clear();
		placementData.destroyAds();
		visibilityTracker.destroy();
	}
	
	/**
	 * Returns the ad placed at the specified position. If an ad is loaded for that position it will return an
	 * {@link AdClientNativeAd} object, otherwise it will return {@code null}.
	 *
	 * @param position position of the ad
	 */
	@SuppressWarnings("WeakerAccess")
	@Nullable
	public Object getAdData(final int position) {
		return placementData.getPlacedAd(position);
	}
	
	/**
	 * Return an ad view in the position specified. It will populate the view by binding the ad placed at
	 * that position.
	 *
	 * @param position         position of the ad
	 * @param convertView      old view to reuse, if convertView is null a new view will be created
	 * @param parent           the parent that this view will eventually be attached to
	 * @return a View corresponding to the data at the specified position or null if no ad is available at that position
	 */
	@SuppressWarnings("UnusedReturnValue")
	@Nullable
	public View getAdView(final int position, @Nullable View convertView, @Nullable final ViewGroup parent) {
		final AdClientNativeAd ad = placementData.getPlacedAd(position);
		if (ad != null) {
			if (convertView == null) {
				convertView = ad.createAdView(parent);
			}
			if (convertView instanceof AdClientNativeAdView) {
				bindAdView(ad, convertView);
				return convertView;
			}
		}
		return null;
	}

	/**
	 * Binds the specified {@link AdClientNativeAd} to the {@link View} without creating a new View. The supplied
	 * view must be an {@link AdClientNativeAdView}.
	 *
	 * @param nativeAd {@link AdClientNativeAd} object contains all the assets needed to populate the ad view.
	 * @param adView   {@link View} object you wish to populate with the assets from {@link AdClientNativeAd}.
	 */
	public void bindAdView(@NonNull final AdClientNativeAd nativeAd, @NonNull final View adView) {
		// Nothing is done if this view already shows this ad, so calling it on every getView does
		// not re-render.
		WeakReference<View> viewReference = adToView.get(nativeAd);
		View previousAdView = viewReference != null ? viewReference.get() : null;
		
		if (!adView.equals(previousAdView)) {
			// Unbinds both the ad's previous view and the ad previously on this view, keeping a
			// one-to-one mapping between ads and views.
			unbindView(previousAdView);
			unbindView(adView);
			bindViewToAd(nativeAd, adView);
			nativeAd.renderAdView((AdClientNativeAdView) adView);
		}
	}

	/**
	 * Adds a view to allow tracking which view is associated with which position.
	 *
	 * @param view     view that is currently visible on screen
	 * @param position position in the list that the view is associated with
	 */
	public void addView(final View view, final int position) {
		viewToPosition.put(view, position);
		visibilityTracker.addView(view, 0);
	}
	
	/**
	 * Removes ads from the specified range of items.
	 */
	public int removeAdsInRange(final int originalStart, final int originalEnd) {
		final int[] positions = placementData.getPlacedAdPositions();
		// The caller passes content positions. These convert them to adjusted positions that
		// include placed ads.
		final int start = placementData.getAdjustedPosition(originalStart);
		final int end = placementData.getAdjustedPosition(originalEnd);
		final ArrayList<Integer> removedPositions = new ArrayList<>();
		
		// Iterates from the last ad to the first, so removals are reported highest position first.
		// For example, with ads at 3 and 8 and rangeStart 10, rangeStart becomes 8, itemCount
		// drops by 2, and the listener gets 8 and then 3.
		for (int i = positions.length - 1; i >= 0; i--) {
			final int adPosition = positions[i];
			if (adPosition >= start && adPosition < end) {
				removedPositions.add(adPosition);
				
				if (adPosition < rangeStart) {
					rangeStart--;
				}
				itemCount--;
			}
		}
		
		final int returnValue = placementData.clearAdsInRange(start, end);
		for (final int position : removedPositions) {
			adLoadedListener.onAdRemoved(position);
		}
		return returnValue;
	}
	
	/**
	 * Get the number of different ad view types registered when using this native ad adapter.
	 */
	@SuppressWarnings("WeakerAccess")
	public int getAdViewTypeCount() {
		return adSource.getViewTypeCount();
	}
	
	/**
	 * Returns the type of view represented by this position: {@link #DEFAULT_AD_VIEW_TYPE} for an ad,
	 * {@link #CONTENT_VIEW_TYPE} otherwise.
	 *
	 * @param position position in the data set
	 */
	@SuppressWarnings("WeakerAccess")
	public int getAdViewType(final int position) {
		final AdClientNativeAd nativeAd = placementData.getPlacedAd(position);
		return nativeAd != null ? DEFAULT_AD_VIEW_TYPE : CONTENT_VIEW_TYPE;
	}

	// Position
	public int getOriginalPosition(final int rawPosition) {
		return placementData.getOriginalPosition(rawPosition);
	}

	public int getAdjustedPosition(final int originalPosition) {
		return placementData.getAdjustedPosition(originalPosition);
	}

	// Count
	public int getOriginalCount(final int originalCount) {
		return placementData.getOriginalCount(originalCount);
	}

	public int getAdjustedCount(final int originalCount) {
		return placementData.getAdjustedCount(originalCount);
	}

	public void setItemCount(final int originalCount) {
		// itemCount is an adjusted count that includes placed ads. loadAdAt and removeAdsInRange
		// keep it in step.
		itemCount = placementData.getAdjustedCount(originalCount);
		if (placementApplied) {
			schedulePlacement();
		}
	}

	public void insertItem(final int originalPosition) {
		placementData.insertItem(originalPosition);
	}

	public void removeItem(final int position) {
		placementData.removeItem(position);
	}

	public void moveItem(final int fromOriginalPosition, final int toOriginalPosition) {
		placementData.moveItem(fromOriginalPosition, toOriginalPosition);
	}
	
	private void schedulePlacement() {
		if (!placeScheduled) {
			placeScheduled = true;
			handler.post(placeAdsRunnable);
		}
	}
	
	private void placeAdsInCurrentRange() {
		// Only if the range was fully filled are up to 6 positions past it filled as well. Running
		// out of ads stops placement.
		if (placeAdsInBounds(rangeStart, rangeEnd)) {
			// Once the range is filled, place a few more ads ahead of it.
			final int maxExtraRange = 6;
			placeAdsInBounds(rangeEnd, rangeEnd + maxExtraRange);
		}
	}
	
	private boolean placeAdsInBounds(final int start, final int end) {
		int lastPosition = end - 1;
		
		// The loop ends when nextInsertionPosition returns -1 or itemCount is reached. itemCount
		// grows with each placed ad.
		for (int position = start; position <= lastPosition && position != -1 && position < itemCount;
				position = placementData.nextInsertionPosition(position)) {
			if (placementData.shouldPlaceAd(position)) {
				if (!loadAdAt(position)) {
					return false;
				}
				// Each inserted ad shifts later content down by one, so the window grows to keep
				// covering the same content. For bounds 0..5 with an ad placed at 2, lastPosition
				// becomes 5.
				lastPosition++;
			}
		}
		
		return true;
	}
	
	private boolean loadAdAt(final int position) {
		AdClientNativeAd nativeAd = adSource.dequeueAd();
		if (nativeAd == null) {
			// A null from dequeueAd means no ad is ready. Returning false stops placement.
			return false;
		}
		
		placementData.placeAd(position, nativeAd);
		itemCount++;
		adLoadedListener.onAdLoaded(position);
		return true;
	}
	
	private void unbindView(@Nullable final View view) {
		if (view != null) {
			AdClientNativeAd previousAd = viewToAd.get(view);
			if (previousAd != null) {
				// Clears the ad's state on the view, then drops both directions of the mapping.
				previousAd.clear(view);
				viewToAd.remove(view);
				adToView.remove(previousAd);
			}
		}
	}
	
	private void bindViewToAd(@NonNull final AdClientNativeAd nativeAd, @NonNull final View view) {
		if (view instanceof AdClientNativeAdView) {
			((AdClientNativeAdView) view).setNativeAd(nativeAd);
		}
		adToView.put(nativeAd, new WeakReference<>(view));
		viewToAd.put(view, nativeAd);
	}
}
