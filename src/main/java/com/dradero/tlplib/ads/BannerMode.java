/*
 * Sizes the slot a banner is placed in, as FrameLayout parameters that carry the gravity the
 * caller chooses. Each of the three modes turns its settings into a size for the given activity's
 * display: fixed dp scaled by density, wrap-content, or a percentage of the screen in pixels.
 */
package com.dradero.tlplib.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The size of the slot a banner takes on screen.
 */
public abstract class BannerMode {
  abstract FrameLayout.LayoutParams layoutParams(Activity activity, int gravity);

  /** Width and height in dp. */
  public static class FixedSize extends BannerMode {
    public final int width, height;

    public FixedSize(int width, int height) {
      this.width = width;
      this.height = height;
    }

    @Override FrameLayout.LayoutParams layoutParams(Activity activity, int gravity) {
      float density = activity.getResources().getDisplayMetrics().density;
      // Example: 320 x 50 dp at density 1.5 gives 480 x 75 px; rounding keeps fractional products
      // from being truncated.
      return new FrameLayout.LayoutParams(
        Math.round(width * density), Math.round(height * density), gravity
      );
    }
  }

  /** As large as the banner view wants. */
  public static class WrapContent extends BannerMode {
    public static final WrapContent instance = new WrapContent();

    /**
     * The private constructor makes the shared instance above the only one.
     */
    private WrapContent() { }

    @Override FrameLayout.LayoutParams layoutParams(Activity activity, int gravity) {
      return new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity
      );
    }
  }

  /** Width and height in percent of the screen's. */
  public static class PercentileSize extends BannerMode {
    public final float widthPercentage, heightPercentage;

    public PercentileSize(float widthPercentage, float heightPercentage) {
      this.widthPercentage = widthPercentage;
      this.heightPercentage = heightPercentage;
    }

    @Override FrameLayout.LayoutParams layoutParams(Activity activity, int gravity) {
      DisplayMetrics screen = activity.getResources().getDisplayMetrics();
      // Percentages run from 0 to 100, not 0 to 1; for example, 50 on a 1080-pixel-wide screen
      // gives 540 px.
      return new FrameLayout.LayoutParams(
        Math.round(screen.widthPixels * widthPercentage / 100),
        Math.round(screen.heightPixels * heightPercentage / 100), gravity
      );
    }
  }
}
