/*
 * Pans and zooms its children through one Matrix that maps content coordinates to screen
 * coordinates; dispatchDraw applies it by setting each child's translation and scale instead of
 * transforming the canvas. Touch events go to a ScaleGestureDetector and, when no pinch is in
 * progress, to a GestureDetector: scrolls and pinches change the matrix at once, while flings,
 * double-tap zooms and the pull back after release run as a Scroller or ValueTween that
 * dispatchDraw advances each frame. AnimationLoop keeps invalidating while these run, and
 * clampToBounds pulls the centre view back inside the edge margins. Subclasses receive scroll
 * distances and tap points mapped back into content coordinates.
 */
package com.nornera.android.core.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nornera.android.core.util.TimeUtils;

import java.util.concurrent.atomic.AtomicLong;

public abstract class ZoomableFrameLayout extends FrameLayout implements Scalable
{

    /**
     * Inset in pixels from each edge, used by updateBounds to set minX, minY, maxX and maxY.
     */
    private static final int  EDGE_MARGIN     = 10;
    /**
     * Integer.MAX_VALUE as a float, so scale is in practice only limited from below.
     */
    private static final float MAX_SCALE = Integer.MAX_VALUE;
    private static final float MAX_TRANSLATION = Integer.MAX_VALUE;

    private ScaleGestureDetector scaleDetector;

    private ValueTween zoomAnimator;
    private Matrix matrix;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * View whose mapped box clampToBounds and onFling keep in place; when it is null, neither
     * moves anything.
     */
    private View centerView;
    /**
     * Set to true in init; clampToBounds and settleScale act only while it is true.
     */
    private boolean autoCenter;
    private AnimationLoop animationLoop;

    private boolean flingEnabled;
    private boolean scaleEnabled;

    /**
     * Set by onScroll and cleared on every ACTION_UP; decides whether lifting the finger triggers
     * clampToBounds.
     */
    private boolean scrolled;
    /**
     * True while a fling started by onFling runs; cleared by onDown or when AnimationLoop ends.
     */
    private boolean flinging;

    /**
     * Last pinch focus, used by settleScale as the pivot for its tween.
     */
    private float focusX;
    private float focusY;

    private long lastInvalidateTime;

    /**
     * Inner bounds in layout pixels, recomputed on every layout by updateBounds.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    /**
     * Set by fitView; both are 0 until a centre view is fitted, so before that any positive scale
     * passes isScaleAllowed.
     */
    private float minScale;
    private float scaleThreshold;

    public ZoomableFrameLayout(Context context)
    {
        super(context);
        init(context);
    }

    public ZoomableFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ZoomableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public abstract void onScrolled(float distanceX, float distanceY);

    public abstract void onTap(PointF point);

    public abstract void onLongTap(PointF point);

    /**
     * The matrix starts as identity, so getTotalScaled is 1 and content is unmoved. Turning off
     * child clipping lets scaled children draw outside their own bounds.
     */
    private void init(Context context)
    {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
        matrix = new Matrix();
        matrix.reset();
        zoomAnimator = new ValueTween(this);
        scroller = new Scroller(getContext());
        animationLoop = new AnimationLoop();
        autoCenter = true;
        setClipChildren(false);
        flingEnabled = true;
        scaleEnabled = true;
    }

    /**
     * Never intercepts, so children get touch events first and this layout handles only events no
     * child consumes.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return false;
    }

    /**
     * Converts a screen point in place to content coordinates through the inverse matrix; if the
     * matrix can't be inverted, the inverse stays identity and the point is left unchanged.
     */
    private void mapToContent(float[] pt)
    {
        Matrix m = new Matrix();
        matrix.invert(m);
        m.mapPoints(pt);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev)
    {
        // The scale detector sees every event; the gesture detector is skipped during a pinch so a
        // two-finger move does not also pan.
        scaleDetector.onTouchEvent(ev);
        if (!scaleDetector.isInProgress())
        {
            gestureDetector.onTouchEvent(ev);
        }

        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP)
        {
            // Only a plain scroll is clamped here; a fling clamps itself when AnimationLoop
            // finishes, and a pinch clamps in onScaleEnd.
            if (!scaleDetector.isInProgress() && !flinging && scrolled)
            {
                // finger lifted after a scroll, bring the content back into bounds
                clampToBounds();
            }
            scrolled = false;
        }

        // Always returns true so this view keeps receiving the rest of the gesture.
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    protected void dispatchDraw(@NonNull Canvas canvas)
    {

        // Animations advance here, once per frame, before children are placed, so each frame draws
        // the newest matrix.
        if (zoomAnimator.update() && isScaleAllowed(zoomAnimator.getAccumulated()))
        {
            scaleTo(zoomAnimator.getAccumulated(), zoomAnimator.getStartValue(), zoomAnimator.getEndValue());
        }

        if (scroller.computeScrollOffset())
        {
            // moveTo places the content origin at the scroller's position, which starts at the
            // mapped origin of the centre view.
            moveTo(scroller.getCurrX(), scroller.getCurrY());
        }

        float scale = getTotalScaled();

        final int N = getChildCount();
        for (int i = 0; i < N; ++i)
        {
            View child = getChildAt(i);
            // A zero pivot makes setScale grow from the child's top-left, the same point that the
            // translation below places.
            child.setPivotX(0f);
            child.setPivotY(0f);
            if (child instanceof ScaledChild)
            {
                ScaledChild scaledChild = (ScaledChild) child;
                // The child's content position is mapped to the screen and its offset subtracted;
                // for example, content (100, 50) at scale 2 with no translation maps to (200,
                // 100), and offset (10, 10) gives translation (190, 90).
                float[] pts = new float[] {
                        scaledChild.getContentX(),
                        scaledChild.getContentY()};
                matrix.mapPoints(pts);

                child.setTranslationX(pts[0] - scaledChild.getOffsetX());
                child.setTranslationY(pts[1] - scaledChild.getOffsetY());
            }
            if (child instanceof ScaleAwareChild)
            {
                // A ScaleAwareChild that returns false from applyScale falls back to plain view
                // scaling.
                if (!((ScaleAwareChild) child).applyScale(scale))
                {
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                }
            }
            else if (child instanceof ScaledChild && ((ScaledChild) child).isScaledWithParent())
            {
                child.setScaleX(scale);
                child.setScaleY(scale);
            }

            // Only visible children are drawn, all with drawing time 0.
            if (child.getVisibility() == View.VISIBLE)
            {
                drawChild(canvas, child, 0);
            }
        }
    }

    /**
     * A null argument clears the view that clampToBounds and onFling work against. A non-null view
     * is passed to fitView, which fits a plain view and a ZoomableChild that is auto-fit.
     */
    public void setCenterView(View centerView)
    {
        this.centerView = centerView;

        if (centerView != null)
        {
            fitView(centerView);
        }
    }

    /**
     * For example, a fit scale of 1.0 gives minScale 0.95 and scaleThreshold 0.75. When the
     * current scale is below 0.75, it is set to minScale.
     */
    private void fitView(View view)
    {
        if (!(view instanceof ZoomableChild) || ((ZoomableChild)view).isAutoFit())
        {
            float scale = computeFitScale(view);

            minScale = scale - 0.05f;
            scaleThreshold = scale - 0.25f;

            float totalScaled = getTotalScaled();
            if (totalScaled < scaleThreshold)
            {
                matrix.postScale(minScale / totalScaled, minScale / totalScaled);
            }
        }
    }

    /**
     * Takes the smaller of the two size ratios so the whole view fits; for example, a 1080x1920
     * layout and 540x480 content give ratios 2.0 and 4.0, so 2.0. requestLayout only schedules a
     * pass, so the sizes read here come from the last measure.
     */
    private float computeFitScale(View view)
    {
        view.requestLayout();
        float itemWidth, itemHeight;
        if (view instanceof ZoomableChild)
        {
            itemWidth = ((ZoomableChild)view).getContentWidth();
            itemHeight = ((ZoomableChild)view).getContentHeight();
        }
        else
        {
            itemWidth = view.getMeasuredWidth();
            itemHeight = view.getMeasuredHeight();
        }

        float scaleX = getMeasuredWidth() / itemWidth;
        float scaleY = getMeasuredHeight() / itemHeight;
        return (Math.min(scaleX, scaleY));
    }

    /**
     * Rebuilds the matrix from identity. The scale is the fit scale when the view is free-scaled
     * and toFit is set, and otherwise stays at the current scale. The content is then translated
     * so the view's offset plus half its size lands at the layout centre; for example, at scale 2
     * with width 100, offset 20 and a 1000-pixel-wide layout, x moves by -40 - 100 + 500 = 360.
     */
    public void zoomToView(View view, boolean toFit)
    {
        if (view != null)
        {
            float scale = getTotalScaled();
            float width, height;
            float scaleX, scaleY;
            matrix.reset();

            float[] bounds = new float[4];
            boolean freeScaled = measureView(view, bounds);

            width = bounds[0];
            height = bounds[1];
            float offsetX = bounds[2];
            float offsetY = bounds[3];

            if (freeScaled && toFit)
            {
                scaleX = getMeasuredWidth() / width;
                scaleY = getMeasuredHeight() / height;
                scale = (Math.min(scaleX, scaleY));
                matrix.postScale(scale, scale);
            }
            else
            {
                matrix.postScale(scale, scale);
            }

            // A ScaledChild that is not scaled with the parent counts as zero size, so its offset
            // point itself is centred.
            if (view instanceof ScaledChild && !((ScaledChild) view).isScaledWithParent())
            {
                width = height = 0;
            }
            else
            {
                width = matrix.mapRadius(width);
                height = matrix.mapRadius(height);
            }
            offsetX = matrix.mapRadius(offsetX);
            offsetY = matrix.mapRadius(offsetY);

            float viewWidth = getWidth();
            float viewHeight = getHeight();
            matrix.postTranslate(-offsetX, -offsetY);
            matrix.postTranslate(-width / 2.0f, -height / 2.0f);
            matrix.postTranslate(viewWidth / 2.0f, viewHeight / 2.0f);
            invalidate();
        }
    }

    /**
     * Writes width, height, offsetX and offsetY into bounds[0..3] and returns whether the view is
     * free-scaled; a plain view gets zero offsets and false.
     */
    private boolean measureView(View view, float[] bounds)
    {
        boolean freeScaled = false;
        float width;
        float height;
        float offsetX = 0f;
        float offsetY = 0f;
        view.requestLayout();

        if (view instanceof ZoomableChild)
        {
            width = ((ZoomableChild)view).getContentWidth();
            height = ((ZoomableChild)view).getContentHeight();
            offsetX = ((ZoomableChild)view).getContentOffsetX();
            offsetY = ((ZoomableChild)view).getContentOffsetY();
            freeScaled = ((ZoomableChild)view).isFreeScaled();
        }
        else
        {
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }

        bounds[0] = width;
        bounds[1] = height;
        bounds[2] = offsetX;
        bounds[3] = offsetY;
        return freeScaled;
    }

    /**
     * Checks each axis of the centre view's mapped box. If its left edge is right of both minX and
     * the centred position, it moves to the larger of the two, and the right edge is handled the
     * same way. For example, with a 1000-pixel layout and a 400-pixel box at left 500, the centred
     * left is 300, giving diff -200. With a 1200-pixel box at left 50, the centred left is -100,
     * giving diff -40, so the left edge ends at the margin 10.
     */
    private void clampToBounds()
    {
        if (centerView != null && autoCenter)
        {
            float[] bounds = new float[]{0.0f, 0.0f, centerView.getMeasuredWidth(), centerView.getMeasuredHeight()};
            matrix.mapPoints(bounds);

            float width = bounds[2] - bounds[0];
            float height = bounds[3] - bounds[1];

            float[] diff = new float[2];
            float halfWidth = width / 2.0f;
            float halfHeight = height / 2.0f;
            float halfContainerWidth = getWidth() / 2.0f;
            float halfContainerHeight = getHeight() / 2.0f;

            if (bounds[0] > minX && bounds[0] > halfContainerWidth - halfWidth)
            {
                diff[0] = Math.max(minX, halfContainerWidth - halfWidth) - bounds[0];
            }
            else if (bounds[2] < maxX && bounds[2] < halfContainerWidth + halfWidth)
            {
                diff[0] = Math.min(maxX, halfContainerWidth + halfWidth) - bounds[2];
            }

            if (bounds[1] > minY && bounds[1] > halfContainerHeight - halfHeight)
            {
                diff[1] = Math.max(minY, halfContainerHeight - halfHeight) - bounds[1];
            }
            else if (bounds[3] < maxY && bounds[3] < halfContainerHeight + halfHeight)
            {
                diff[1] = Math.min(maxY, halfContainerHeight + halfHeight) - bounds[3];
            }

            if (diff[0] != 0 || diff[1] != 0)
            {
                // The scroll starts from the mapped origin, the same point moveTo sets in
                // dispatchDraw, and the loop is kept running for the scroll's duration.
                scroller.startScroll((int) bounds[0], (int) bounds[1], Math.round(diff[0]), Math.round(diff[1]));
                animationLoop.extendAnimation(scroller.getDuration());
            }
        }
    }

    /**
     * For example, a measured width of 1080 gives minX 10 and maxX 1070.
     */
    private void updateBounds()
    {
        minX = EDGE_MARGIN;
        minY = EDGE_MARGIN;
        maxX = getMeasuredWidth() - EDGE_MARGIN;
        maxY = getMeasuredHeight() - EDGE_MARGIN;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
    }

    /**
     * Turns an absolute target scale into a factor; for example, from 2 to a target of 3 the
     * factor is 1.5. Bounds are then clamped through scaleAt.
     */
    @Override
    public void scaleTo(float newScale, float pivotX, float pivotY)
    {
        float totalScaled = getTotalScaled();
        float delta = newScale / totalScaled;
        scaleAt(delta, delta, pivotX, pivotY);
    }

    @Override
    public float getTotalScaled()
    {
        double normalizer = 1000;
        return matrix.mapRadius((float) normalizer) / (float) normalizer;
    }

    private boolean isScaleAllowed(float newScale)
    {
        // The comparison is strict, so with a threshold of 0.75 a scale of exactly 0.75 is
        // rejected.
        return newScale > scaleThreshold && MAX_SCALE > newScale;
    }

    /**
     * Starts a tween by the gap to the nearest limit around the last pinch focus; for example,
     * scale 0.8 with minScale 0.95 tweens by 0.15.
     */
    public void settleScale()
    {
        if (autoCenter)
        {
            float scale = getTotalScaled();
            if (scale > MAX_SCALE)
            {
                zoomAnimator.start(MAX_SCALE - scale, focusX, focusY);
                animationLoop.extendAnimation(zoomAnimator.getDuration());
            }
            else if (scale < minScale)
            {
                zoomAnimator.start(minScale - scale, focusX, focusY);
                animationLoop.extendAnimation(zoomAnimator.getDuration());
            }
        }
    }

    /**
     * Scales about the pivot, then clamps, and returns what postScale returned.
     */
    public boolean scaleAt(float x, float y, float pivotX, float pivotY)
    {
        boolean result = matrix.postScale(x, y, pivotX, pivotY);
        clampToBounds();
        return result;
    }

    /**
     * Translates so the content origin lands on (x, y); for example, an origin at (30, 40) moved
     * to (100, 100) gets a translation of (70, 60).
     */
    public void moveTo(float x, float y)
    {
        float[] point = new float[]{0.0f, 0.0f};
        matrix.mapPoints(point);
        matrix.postTranslate(x - point[0], y - point[1]);
    }

    /**
     * Zooms in by 0.5 around the given point unless that would pass MAX_SCALE, in which case it
     * tweens only up to the limit.
     */
    public void zoomInAt(float focusX, float focusY)
    {
        float scale = getTotalScaled();
        if (scale + 0.5f < MAX_SCALE)
        {
            zoomAnimator.start(0.5f, focusX, focusY);
        }
        else
        {
            zoomAnimator.start(MAX_SCALE - scale, focusX, focusY);
        }
        animationLoop.extendAnimation(zoomAnimator.getDuration());
    }

    /**
     * Skips the invalidate unless FRAME_DELAY_MS has passed since the last one, as
     * TimeUtils.isIntervalElapsed judges it, so fast scroll and pinch events redraw at most about
     * once per frame.
     */
    private void invalidateThrottled()
    {
        long now = SystemClock.elapsedRealtime();
        boolean doInvalidate = TimeUtils.isIntervalElapsed(lastInvalidateTime,
                SystemClock.elapsedRealtime(), AnimationLoop.FRAME_DELAY_MS);
        if (doInvalidate)
        {
            invalidate();
            lastInvalidateTime = now;
        }
    }

    /**
     * Counts remainingMillis down by FRAME_DELAY_MS on each run, invalidating and reposting itself
     * until it reaches 0.
     */
    class AnimationLoop implements Runnable
    {

        static final int FRAME_DELAY_MS = 17;
        private final AtomicLong remainingMillis = new AtomicLong();

        @Override
        public void run()
        {
            if (remainingMillis.get() > 0)
            {
                remainingMillis.set(Math.max(remainingMillis.get() - FRAME_DELAY_MS, 0));
                extendAnimation(Math.max(remainingMillis.get() - FRAME_DELAY_MS, 0));
                invalidate();
                postDelayed(this, FRAME_DELAY_MS);
            }
            else
            {
                // The final frame invalidates once more, and an ending fling is the only point
                // where a fling's result gets clamped.
                invalidate();
                if (flinging)
                {
                    flinging = false;
                    clampToBounds();
                }
            }
        }

        /**
         * A compareAndSet from 0 starts a new loop with post; when a loop is already counting, the
         * remaining time is only raised, never lowered.
         */
        void extendAnimation(long millis)
        {
            if (remainingMillis.compareAndSet(0, millis))
            {
                post(this);
            }
            else
            {
                synchronized (this)
                {
                    remainingMillis.set(Math.max(millis, remainingMillis.get()));
                }
            }
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // GestureDetector reports distance as previous position minus current position, so it
            // is negated to make content follow the finger.
            matrix.postTranslate(-distanceX, -distanceY);
            invalidateThrottled();
            onScrolled(distanceX, distanceY);
            scrolled = true;
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            // A new touch stops any zoom tween and fling, so the user takes over in the middle of
            // an animation.
            zoomAnimator.setFinished(true);
            scroller.forceFinished(true);
            flinging = false;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (flingEnabled && centerView != null)
            {
                float[] bounds = new float[]{0.0f, 0.0f, centerView.getMeasuredWidth(), centerView.getMeasuredHeight()};
                matrix.mapPoints(bounds);

                float width = bounds[2] - bounds[0];
                float height = bounds[3] - bounds[1];

                float halfContainerWidth = getWidth() / 2.0f;
                float halfContainerHeight = getHeight() / 2.0f;

                // Limits for the box's left edge. For a 1000-pixel layout with maxX 990 and a
                // 400-pixel box, both limits are 300, which fixes it at centre. For a 1200-pixel
                // box, minX is min(-210, -100) = -210 and maxX is max(10, -100) = 10.
                int minX = (int) Math.min(ZoomableFrameLayout.this.maxX - width, halfContainerWidth - width / 2.0f);
                int maxX = (int) Math.max(ZoomableFrameLayout.this.minX, halfContainerWidth - width / 2.0f);
                int minY = (int) Math.min(ZoomableFrameLayout.this.maxY - height, halfContainerHeight - height / 2.0f);
                int maxY = (int) Math.max(ZoomableFrameLayout.this.minY, halfContainerHeight - height / 2.0f);

                scroller.fling(
                        (int) bounds[0],
                        (int) bounds[1],
                        (int) velocityX,
                        (int) velocityY, minX, maxX, minY, maxY);

                animationLoop.extendAnimation(scroller.getDuration());
                // Setting flinging makes the next ACTION_UP skip clampToBounds.
                flinging = true;
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // The tap is reported in content coordinates, so it stays correct at any zoom or pan.
            float[] pt = new float[]{e.getX(), e.getY()};
            mapToContent(pt);
            ZoomableFrameLayout.this.onTap(new PointF(pt[0], pt[1]));
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            // GestureDetector calls this for the down, move and up events of the second tap, so
            // zoomInAt can run more than once in one double tap.
            zoomInAt(e.getX(), e.getY());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            super.onLongPress(e);
            float[] pt = new float[]{e.getX(), e.getY()};
            mapToContent(pt);
            ZoomableFrameLayout.this.onLongTap(new PointF(pt[0], pt[1]));
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // The resulting scale is checked before it is applied. Returning true even for a
            // rejected step makes the detector measure the next factor from the current span
            // instead of adding up the skipped movement.
            if (scaleEnabled && isScaleAllowed(getTotalScaled() * detector.getScaleFactor()))
            {
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                matrix.postScale(detector.getScaleFactor(),
                        detector.getScaleFactor(),
                        detector.getFocusX(),
                        detector.getFocusY());
                invalidateThrottled();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            super.onScaleEnd(detector);
            // The scale is settled before clampToBounds so the bounds check uses the current
            // matrix.
            ZoomableFrameLayout.this.settleScale();
            clampToBounds();
        }
    }
}
