/*
 * Gives a view's viewability level. An AdContentView whose ad is not playing counts as level 1;
 * other views are measured by ViewUtils against the threshold.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.nornera.android.ads.core.AdContentView;

class AdViewabilityChecker {

    int getViewability(@Nullable View view, int threshold)
    {
        return isAdViewPlaying(view) ? ViewUtils.getVisibilityLevel(view, threshold) : 1;
    }

    boolean isDurationReached(long duration, int minDuration) {
        return duration >= minDuration;
    }

    @VisibleForTesting
    protected boolean isAdViewPlaying(View view)
    {
        // True for any view that is not an AdContentView, null included, and for an AdContentView
        // only while its ad is playing.
        return view instanceof AdContentView && ((AdContentView)view).isAdPlaying() || !(view instanceof AdContentView);
    }
}
