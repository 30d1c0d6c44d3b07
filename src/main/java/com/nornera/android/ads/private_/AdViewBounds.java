/*
 * Holds an ad view's size and three rectangles (the view's own, its container's and the screen's),
 * each paired with a scaled counterpart that the DisplayHelper recomputes every time the raw value
 * is set. Setters copy incoming values into objects this instance owns, so later changes to the
 * caller's Rect do not leak in. Getters return those owned objects directly. copy() builds a new
 * instance through the same setters, and equals and hashCode cover every raw and scaled value plus
 * the application context.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.nornera.android.core.private_.Size;
import com.nornera.android.core.util.DisplayHelper;

public class AdViewBounds
{
    /**
     * Used only to derive each scaled field from its raw counterpart, and the same instance is
     * handed to copies.
     */
    private final DisplayHelper viewportTransformer;
    @NonNull
    private final Context context;
    @NonNull
    private final Size size;
    @NonNull
    private final Size scaledSize;
    @NonNull
    private final Rect rect;
    @NonNull
    private final Rect scaledRect;
    @NonNull
    private final Rect containerRect;
    @NonNull
    private final Rect scaledContainerRect;
    @NonNull
    private final Rect screenRect;
    @NonNull
    private final Rect scaledScreenRect;

    public AdViewBounds(Context context, DisplayHelper viewportTransformer)
    {
        // Keeps the application context rather than the one passed in, so no activity is held and
        // equals treats bounds built from different activities of the same app alike.
        this.context = context.getApplicationContext();
        this.viewportTransformer = viewportTransformer;
        size = new Size();
        scaledSize = new Size();
        rect = new Rect();
        scaledRect = new Rect();
        containerRect = new Rect();
        scaledContainerRect = new Rect();
        screenRect = new Rect();
        scaledScreenRect = new Rect();
    }

    public void setSize(int width, int height)
    {
        size.set(width, height);
        // Order matters: size must be stored first because scaledSize is derived from it on every
        // call.
        viewportTransformer.pxToDpSize(size, scaledSize);
    }

    @NonNull
    public Size getSize()
    {
        return size;
    }

    @NonNull
    public Size getScaledSize()
    {
        return scaledSize;
    }

    public void setRect(Rect rect)
    {
        // Rect.set copies the four edges, so the caller may reuse its Rect afterwards, and the
        // scaled rect is computed from the argument, which holds the same values.
        this.rect.set(rect);
        viewportTransformer.pxToDpRect(rect, this.scaledRect);
    }

    @NonNull
    public Rect getRect()
    {
        // Returns the owned Rect itself, so anything that changes it in place bypasses setRect and
        // leaves scaledRect holding the old derived values.
        return rect;
    }

    @NonNull
    public Rect getScaledRect()
    {
        return scaledRect;
    }

    public void setContainerRect(Rect containerRect)
    {
        this.containerRect.set(containerRect);
        viewportTransformer.pxToDpRect(containerRect, scaledContainerRect);
    }

    @NonNull
    /* package */ Rect getContainerRect()
    {
        return containerRect;
    }

    @NonNull
    public Rect getScaledContainerRect()
    {
        return scaledContainerRect;
    }

    public void setScreenRect(Rect screenRect)
    {
        this.screenRect.set(screenRect);
        viewportTransformer.pxToDpRect(screenRect, this.scaledScreenRect);
    }

    @NonNull
    /* package */ Rect getScreenRect()
    {
        return screenRect;
    }

    @NonNull
    public Rect getScaledScreenRect()
    {
        return scaledScreenRect;
    }

    public AdViewBounds copy()
    {
        // Goes through the setters instead of copying fields, so the copy's scaled values are
        // recomputed by the shared DisplayHelper; the context passed here is already the
        // application context.
        AdViewBounds adViewBounds = new AdViewBounds(context, viewportTransformer);
        adViewBounds.setSize((int) getSize().width, (int) getSize().height);
        adViewBounds.setRect(getRect());
        adViewBounds.setScreenRect(getScreenRect());
        adViewBounds.setContainerRect(getContainerRect());
        return adViewBounds;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        AdViewBounds that = (AdViewBounds) o;

        return context.equals(that.context)
                && size.equals(that.size)
                && scaledSize.equals(that.scaledSize)
                && rect.equals(that.rect)
                && scaledRect.equals(that.scaledRect)
                && containerRect.equals(that.containerRect)
                && scaledContainerRect.equals(that.scaledContainerRect)
                && screenRect.equals(that.screenRect)
                && scaledScreenRect.equals(that.scaledScreenRect);

    }

    @Override
    public int hashCode()
    {
        // Combines the same nine fields that equals compares, using the usual multiply-by-31 step,
        // so equal bounds hash alike.
        int result = context.hashCode();
        result = 31 * result + size.hashCode();
        result = 31 * result + scaledSize.hashCode();
        result = 31 * result + rect.hashCode();
        result = 31 * result + scaledRect.hashCode();
        result = 31 * result + containerRect.hashCode();
        result = 31 * result + scaledContainerRect.hashCode();
        result = 31 * result + screenRect.hashCode();
        result = 31 * result + scaledScreenRect.hashCode();
        return result;
    }
}
