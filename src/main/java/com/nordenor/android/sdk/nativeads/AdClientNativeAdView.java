/*
 * Wraps a native ad's view in a frame and, while the frame is attached, shown and its ad is
 * active, runs a background thread that polls on-screen visibility to drive impressions and timed
 * refreshes. startViewStateCheck creates that thread under a shared lock, and only when no live
 * thread exists. Detach, pause, destroy, hiding and the thread's own exit clear it through
 * stopViewStateCheck. The thread waits for the view to be at least half visible for more than a
 * second, marks the impression pending, and reports it. Once the impression is tracked, it counts
 * refresh time each visible second; refreshAd re-renders through the ad's runnable poster and
 * restarts the check.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.util.AdClientLog;

public class AdClientNativeAdView extends FrameLayout {
    /**
     * Guards creating and clearing viewStateCheckThread, which both the UI thread and the check
     * thread change.
     */
    private final Object lock = new Object();
    /**
     * Volatile because the check thread reads it in its loop condition while lifecycle callbacks
     * on the UI thread write it.
     */
    private volatile boolean attached;
    /**
     * While true, the next attachToSupportView rebuilds the children. It starts true and is set
     * again when a support view appears or disappears, and before each refresh.
     */
    private boolean needsAttach = true;
    private AdClientNativeAd nativeAd;
    /**
     * Set when refresh is asked for while the view can't be refreshed; the check thread carries
     * out the refresh once isRefreshable turns true.
     */
    private volatile boolean pendingRefresh;
    private ViewStateCheckThread viewStateCheckThread;

    private View wrappedView;
    private ViewGroup supportView;

    public AdClientNativeAdView(Context context, View wrappedView) {
        super(context);

        this.wrappedView = wrappedView;
    }

    private class ViewStateCheckThread extends Thread {
        private long visibleTimeMs;

        @Override
        public void run() {
            // Each pass rechecks that the view is attached and that the ad is neither destroyed,
            // paused nor loading; if any check fails, the loop ends and the thread stops itself.
            while (!Thread.currentThread().isInterrupted()
                    && attached && nativeAd != null
                    && !nativeAd.isDestroyed() && !nativeAd.isPaused() && !nativeAd.isLoading()) {
                if (nativeAd.isImpressionTracked()) {
                    // A refresh interval of zero means the ad is not refreshed, so after the
                    // impression there is nothing left to watch.
                    if (nativeAd.getRefreshInterval() == 0 || nativeAd.isLoading()) {
                        stopSelf();
                        return;
                    }

                    // A waiting refresh is retried every 200 ms until the view becomes
                    // refreshable.
                    if (pendingRefresh) {
                        if (isRefreshable()) {
                            refreshAd();
                        } else {
                            try {
                                sleep(200);
                            } catch (InterruptedException e) {
                                stopSelf();
                                return;
                            }
                        }
                    } else {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            stopSelf();
                            return;
                        }

                        // Refresh time grows only during seconds in which the view is refreshable,
                        // so time spent off screen does not advance the refresh.
                        if (isRefreshable()) {
                            nativeAd.countRefreshTime(1000);
                        }
                    }
                } else if (nativeAd.hasFailed()) {
                    stopSelf();
                    return;
                } else if (nativeAd.isImpressionPending()) {
                    // Reports only when no report is already under way, then rechecks each second
                    // until the impression is tracked or has failed.
                    if (!nativeAd.isImpressionTracking()) {
                        reportImpression();
                    }

                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        stopSelf();
                        return;
                    }
                } else {
                    // visibleTimeMs gains 200 on each 200 ms poll that finds at least half the
                    // view visible and resets to zero otherwise. The fifth straight visible poll
                    // reaches 1000, which is not above 1000, so the sixth, at 1200, marks the
                    // impression pending.
                    if (isViewVisible(50, "IMPR")) {
                        visibleTimeMs += 200;
                        if (visibleTimeMs > 1000) {
                            nativeAd.setImpressionPending(true);
                        }
                    } else {
                        visibleTimeMs = 0;
                    }
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        stopSelf();
                        return;
                    }
                }
            }

            stopSelf();
        }

        private void stopSelf() {
            AdClientLog.d("AdClientSDKNativeAdView", "stopSelf");
            // A self-interrupted thread counts as finished in startViewStateCheck, so a later call
            // can start a replacement.
            Thread.currentThread().interrupt();
            // Clearing the thread field lets startViewStateCheck create a new thread later; a
            // newer thread already started in its place is left running.
            synchronized (lock) {
                if (viewStateCheckThread == this) {
                    stopViewStateCheck();
                }
            }
        }
    }

    public void setNativeAd(AdClientNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        AdClientLog.d("AdClientSDKNativeAdView", "dispatchDraw");
        // Each draw tries to start the check, so a thread that ended is replaced on the next
        // redraw once its conditions hold again.
        if (nativeAd != null) {
            startViewStateCheck();
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        AdClientLog.d("AdClientSDKNativeAdView", "onAttachedToWindow");
        super.onAttachedToWindow();

        attached = true;

        if (nativeAd != null) {
            startViewStateCheck();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        AdClientLog.d("AdClientSDKNativeAdView", "onDetachedFromWindow");

        // The thread is stopped before attached is cleared; the loop would also exit on the false
        // flag.
        stopViewStateCheck();

        attached = false;
    }

    private void startViewStateCheck() {
        synchronized (lock) {
            AdClientLog.d("AdClientSDKNativeAdView", "trying to startCheckViewState");
            // A thread that is running and not interrupted blocks a new one, so repeated calls
            // from draws and lifecycle callbacks never stack threads.
            if (attached
                    && nativeAd != null
                    && !nativeAd.isDestroyed() && !nativeAd.isPaused() && !nativeAd.isLoading()
                    && (viewStateCheckThread == null || viewStateCheckThread.isInterrupted())) {
                viewStateCheckThread = new ViewStateCheckThread();
                viewStateCheckThread.start();
                AdClientLog.d("AdClientSDKNativeAdView", "startCheckViewState");
            }
        }
    }

    protected void stopViewStateCheck() {
        synchronized (lock) {
            if (viewStateCheckThread != null) {
                // The interrupt wakes the thread from sleep; its catch then calls stopSelf, which
                // finds the field no longer pointing at it and leaves any newer thread alone.
                if (!viewStateCheckThread.isInterrupted()) viewStateCheckThread.interrupt();
                viewStateCheckThread = null;
                AdClientLog.d("AdClientSDKNativeAdView", "stopCheckViewState");
            }
        }
    }

    public void refresh() {
        // Refreshes at once when possible; otherwise the flag is acted on by the check thread,
        // which reads it only after the impression is tracked.
        if (isRefreshable()) {
            refreshAd();
        } else {
            pendingRefresh = true;
        }
    }

    public void restartViewStateCheck() {
        startViewStateCheck();
    }

    void onResume() {
        AdClientLog.d("AdClientSDKNativeAdView", "onResume");
        startViewStateCheck();
    }

    void onPause() {
        AdClientLog.d("AdClientSDKNativeAdView", "onPause");
        stopViewStateCheck();
    }

    void onDestroy() {
        AdClientLog.d("AdClientSDKNativeAdView", "onDestroy");
        stopViewStateCheck();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE) {
            startViewStateCheck();
        } else {
            stopViewStateCheck();
        }
    }

    public View getWrappedView() {
        return wrappedView;
    }

    public void setSupportView(ViewGroup supportView) {
        // Only switching between null and non-null sets needsAttach; replacing one support view
        // with another leaves the flag as it is.
        if (this.supportView != null && supportView == null) {
            needsAttach = true;
        } else if (this.supportView == null && supportView != null) {
            needsAttach = true;
        }

        this.supportView = supportView;
    }

    public ViewGroup getSupportView() {
        return supportView;
    }

    public void attachToSupportView() {
        if (needsAttach) {
            needsAttach = false;

            // A view can have only one parent, so the wrapped view is removed from its current one
            // before being added again.
            if (wrappedView.getParent() != null) {
                ((ViewGroup) wrappedView.getParent()).removeView(wrappedView);
            }

            if (getChildCount() > 0) {
                removeAllViews();
            }

            if (supportView != null) {
                supportView.addView(wrappedView);
                addView(supportView);
            } else {
                addView(wrappedView);
            }
        }
    }

    /**
     * The parent must have a visible global rect, and both the parent and this view must be
     * VISIBLE. The part of this view inside its global visible rect is then compared with the
     * threshold. For example, a 400x300 view showing 400x120 gives 48000*100/120000 = 40, which is
     * below 50.
     */
    private boolean isViewVisible(int percentTreshold, String tag) {
        boolean visible;
        final Rect windowRect = new Rect();
        if (getParent() != null) {
            visible = ((View) getParent()).getGlobalVisibleRect(windowRect);
        } else {
            visible = false;
        }

        visible = getParent() != null && ((View) getParent()).getVisibility() == VISIBLE
                && getVisibility() == VISIBLE && visible;

        if (visible) {
            Rect r = new Rect();
            visible = getGlobalVisibleRect(r);
            if (visible) {
                int viewArea = getWidth() * getHeight();
                int visibleViewArea = r.width() * r.height();

                int viewVisibility = (visibleViewArea * 100) / viewArea;

                visible = viewVisibility >= percentTreshold;
            }
        }

        return visible;
    }

    private void reportImpression() {
        if (nativeAd != null && !nativeAd.isDestroyed() && nativeAd.isImpressionPending() && !nativeAd.isImpressionTracked()) {
            nativeAd.trackImpression(this);
        }
    }

    private void refreshAd() {
        pendingRefresh = false;
        // Setting needsAttach makes the next attachToSupportView rebuild the children.
        needsAttach = true;

        nativeAd.postRunnable(new Runnable() {
            @Override
            public void run() {
                triggerRefresh();
                // After rendering, the check thread is replaced, so visibility polling starts
                // again from a fresh thread with visibleTimeMs at zero.
                stopViewStateCheck();
                startViewStateCheck();
            }
        });
    }

    private void triggerRefresh() {
        nativeAd.renderAdView(this);
    }

    private boolean isRefreshable() {
        return nativeAd != null
                && !nativeAd.isDestroyed()
                && !nativeAd.isPaused()
                && attached
                && isViewVisible(50, "REFR");
    }

}
