package com.nornera.android.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nornera.android.core.private_.Size;

/**
 * The kinds of ad a view can request.
 */
public enum AdType {
    /** A banner as wide as the screen, 32, 50 or 90 dp high depending on the screen's height. */
    SMART_BANNER("banner");

    private final String adUnitType;

    AdType(String adUnitType) {
        this.adUnitType = adUnitType;
    }

    /** The ad unit type the request JSON sends for this kind. */
    public String getAdUnitType() {
        return adUnitType;
    }

    /** The size in dp this kind takes on the given context's screen. */
    public Size getSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float width = metrics.widthPixels / metrics.density;
        float height = metrics.heightPixels / metrics.density;
        // Heights in dp: up to 400 gives 32, up to 720 gives 50, above that 90. A 1080 × 1920 px
        // screen at density 3 is 360 × 640 dp, so 50.
        return new Size(width, height <= 400 ? 32 : height <= 720 ? 50 : 90);
    }

    public boolean isNative() {
        return false;
    }

    public boolean isDisplay() {
        return true;
    }
}
