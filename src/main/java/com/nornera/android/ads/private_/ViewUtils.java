/*
 * View helpers for judging whether ad views are on screen: detaching views, finding scrolling
 * ancestors, attachment and layout-listener calls that differ by API level, screen bounds, and a
 * visibility level. getVisibilityLevel walks the view and its ancestors, then measures the visible
 * area into one static Rect that every call shares.
 */
package com.nornera.android.ads.private_;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.nornera.android.core.util.DisplayHelper;
import com.nornera.android.core.util.RecyclerViewChecker;

public final class ViewUtils
{

    /**
     * Scratch rectangle that getGlobalVisibleRect fills in getVisibilityLevel; each call that
     * reaches that step overwrites it.
     */
    private static final Rect visibleRect = new Rect();

    /**
     * Returns false for a null view or for one whose parent is missing or is not a ViewGroup;
     * otherwise removes the view and returns true.
     */
    public static boolean removeFromParent( View view )
    {
        boolean success = false;
        if ( view != null )
        {
            if ( view.getParent() != null && ( view.getParent() instanceof ViewGroup ) )
            {
                ( ( ViewGroup ) view.getParent() ).removeView( view );
                success = true;
            }
        }
        return success;
    }

    /**
     * Check whether the view is inside a scroll container or recycler view list
     */
    public static boolean isInScrollContainer( @Nullable View view )
    {
        boolean isInScrollContainer = false;
        if ( view != null )
        {
            ViewParent parent = view.getParent();
            // Walks every ancestor up to the root and stops at the first scroll container.
            while ( parent != null )
            {
                // The RecyclerView instanceof test runs only when the checker reports that class
                // available, because it sits after the && short circuit.
                if ( parent instanceof ScrollView || parent instanceof ListView || parent instanceof GridView ||
                        ( RecyclerViewChecker.isRecyclerViewAvailable() && parent instanceof RecyclerView ) )
                {
                    isInScrollContainer = true;
                    break;
                }

                parent = parent.getParent();
            }
        }

        return isInScrollContainer;
    }

    public static void removeGlobalLayoutListener( @Nullable ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener )
    {
        if ( viewTreeObserver != null )
        {
            // Below API 16 the older method name is used, since removeOnGlobalLayoutListener does
            // not exist there.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
            {
                viewTreeObserver.removeGlobalOnLayoutListener( listener );
            }
            else
            {
                viewTreeObserver.removeOnGlobalLayoutListener( listener );
            }
        }
    }

    public static boolean isViewAttached( @Nullable View view )
    {
        boolean isViewAttached = false;
        if ( view != null )
        {
            // isAttachedToWindow exists from API 19; earlier versions treat a non-null Handler as
            // the sign of attachment.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
            {
                isViewAttached = view.isAttachedToWindow();
            }
            else if ( view.getHandler() != null )
            {
                isViewAttached = true;
            }
        }

        return isViewAttached;
    }

    /**
     * Fills rect with on-screen coordinates; for example, a 100x50 view at (10, 20) gives left 10,
     * top 20, right 110, bottom 70. For a null view it returns false and leaves rect untouched.
     */
    public static boolean getScreenBounds( @Nullable View view, Rect rect )
    {
        boolean getBounds = false;
        if ( view != null )
        {
            int[] location = new int[2];
            view.getLocationOnScreen( location );
            rect.set( location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight() );
            getBounds = true;
        }
        return getBounds;
    }

    /**
     * Uses threshold 0, so level 2 never comes back and level 3 means partially visible.
     */
    public static boolean isPartiallyVisible( @Nullable View view )
    {
        return getVisibilityLevel( view, 0 ) != 1;
    }

    /**
     * Returns 1 when the view is not visible, 2 when its visible area is below the given percentage
     * threshold and 3 otherwise.
     */
    public static int getVisibilityLevel( @Nullable View view, int areaThreshold )
    {
        DisplayHelper displayHelper = AdsServiceLocator.getDisplayHelper();
        // Window visibility, attachment and screen state are checked before walking the hierarchy;
        // if any of them fails, the result is level 1.
        if ( view != null && view.getWindowVisibility() == View.VISIBLE && ViewUtils.isViewAttached( view ) && displayHelper
                .isScreenOn() )
        {
            // go backwards checking for view and parents visibility and alpha
            Object parent = view;
            while ( parent instanceof View )
            {
                View parentView = ( View ) parent;
                if ( parentView.getVisibility() != View.VISIBLE )
                {
                    return 1;
                }
                // view or any parent has alpha == 0
                if ( parentView.getAlpha() <= 0f )
                {
                    return 1;
                }
                // all ok - continue
                parent = parentView.getParent();
            }
            // the topmost parent being null means the view hierarchy is detached
            if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && view.getVisibility() == View.VISIBLE && parent == null )
            {
                return 1;
            }

            // check if at least part of the view is visible
            boolean visible = view.getGlobalVisibleRect( visibleRect );
            if ( !visible )
            {
                return 1;
            }

            // the view has passed some validations.
            // check if the requested area threshold is reached.
            if ( areaThreshold > 0 )
            {
                // Areas are computed as long so that width times height, and the products with 100
                // and the threshold, do not overflow int. Example: threshold 50, view 100x200
                // (20000), visible 100x80 (8000); 800000 < 1000000, so the result is level 2.
                long visibleArea = ( long ) visibleRect.height() * visibleRect.width();
                long totalArea = ( long ) view.getHeight() * view.getWidth();
                // A zero-size view skips the percentage test and reaches level 3.
                if ( totalArea > 0 && ( visibleArea * 100L < totalArea * areaThreshold ) )
                {
                    return 2;
                }
            }

            return 3;
        }
        else
        {
            return 1;
        }
    }

    /**
     * Walks up from expectedDescendant comparing by identity, so the result is true when view is
     * expectedDescendant itself or one of its ancestors. A null expectedDescendant gives
     * defaultValue.
     */
    public static boolean isDescendantOf( View view, View expectedDescendant, boolean defaultValue)
    {
        if ( expectedDescendant != null )
        {
            boolean isDescendant = false;

            Object current = expectedDescendant;
            while ( current instanceof View )
            {
                View currentView = (View) current;
                if ( currentView == view )
                {
                    isDescendant = true;
                    break;
                }

                current = currentView.getParent();
            }

            return isDescendant;
        }

        return defaultValue;
    }
}
