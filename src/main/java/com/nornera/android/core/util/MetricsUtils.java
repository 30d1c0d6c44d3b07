package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Rect;

import com.nornera.android.core.private_.Size;

/**
 * A class containing helper methods to transform different layout units of measure for the same pixel. It supports
 * transformations between pixels and device independent-pixels.
 */
public class MetricsUtils
{
    private MetricsUtils()
    {
    }

    /**
     * Transforms the measurement in dip to pixels. It supports {@link Float} number since it follows the
     * {@link DisplayMetrics#density} that it is based on dpi (dots per inch) of this device divided by 160 dpi:<br/- {@code 0.75f}
     * for a low density screen (~ 120dpi);<br/- {@code 1.0f} for a medium density screen (~ 160dpi);<br/- {@code 1.5f}
     * for a high density screen (~ 240dpi);<br/- {@code 2.0f} for an extra-high density screen (~ 320dpi).
     *
     * @param context       a context instance to retrieve display metrics.
     * @param measureInDips the dip measurement to convert to pixels.
     * @return the pixel value of measureInDips.
     */
    public static float dipToPx(Context context, float measureInDips)
    {
        // The density is cached in the ScreenHelper singleton on first use, so density changes
        // after that are not reflected here.
        return ScreenHelper.getDensity(context) * measureInDips;
    }

    /**
     * Transforms the measurement in pixels to dip. It is based on {@link #dipToPx(Context, float)}.
     *
     * @param context       a context instance to retrieve display density.
     * @param measureInPxls the pixel measurement to convert to dip.
     * @return the dip value of measureInPxls.
     */
    static float pxToDipValue(Context context, float measureInPxls)
    {
        // A density of 0 would give Infinity or NaN here.
        return measureInPxls / ScreenHelper.getDensity(context);
    }

    /**
     * Convenience method to transform a {@link Rect} with its measurement in pixels to dip. It is based on {@link
     * #pxToDipValue(Context, float)}.
     *
     * @param context       a context instance to retrieve display density.
     * @param rectInPixels  the rectangle containing the pixel measurements to convert to dip.
     * @param outRectInDips the rectangle reference to store the dip value of rectInPixels.
     */
    public static void pxToDip(Context context, Rect rectInPixels, Rect outRectInDips)
    {
        // The casts truncate toward zero rather than rounding. For example, 3 px at density 2.0 is
        // 1.5 dp, which becomes 1.
        outRectInDips.set(
                (int) (pxToDipValue(context, rectInPixels.left)),
                (int) (pxToDipValue(context, rectInPixels.top)),
                (int) (pxToDipValue(context, rectInPixels.right)),
                (int) (pxToDipValue(context, rectInPixels.bottom))
        );
    }

    /**
     * Convenience method to transform a {@link Rect} with its measurement in dip to pixels. It is based on {@link
     * #dipToPx(Context, float)}.
     *
     * @param context          a context instance to retrieve display density.
     * @param rectInDips       the rectangle containing the dip measurements to convert to pixels.
     * @param outRectInPixels  the rectangle reference to store the pixel value of rectInDips.
     */
    public static void dipToPx(Context context, Rect rectInDips, Rect outRectInPixels)
    {
        // The same truncation applies here. For example, 1 dp at density 1.5 gives 1.5 px, which
        // becomes 1.
        outRectInPixels.set(
                (int) (dipToPx(context, rectInDips.left)),
                (int) (dipToPx(context, rectInDips.top)),
                (int) (dipToPx(context, rectInDips.right)),
                (int) (dipToPx(context, rectInDips.bottom))
        );
    }

    /**
     * Convenience method to transform a {@link Size} with its measurement in pixels to dip. It is based on {@link
     * #pxToDipValue(Context, float)}.
     *
     * @param context       a context instance to retrieve display density.
     * @param sizeInPixels  the size containing the pixel measurements to convert to dip.
     * @param outSizeInDips the size reference to store the dip value of sizeInPixels.
     */
    public static void pxToDip(Context context, Size sizeInPixels, Size outSizeInDips)
    {
        // Unlike the Rect variants, these values are passed without an int cast, so any rounding
        // depends on Size.set.
        outSizeInDips.set(
                pxToDipValue(context, sizeInPixels.width),
                pxToDipValue(context, sizeInPixels.height)
        );
    }

    /**
     * Convenience method to transform a {@link Size} with its measurement in dip to pixels. It is based on {@link
     * #dipToPx(Context, float)}.
     *
     * @param context         a context instance to retrieve display density.
     * @param sizeInDips      the size containing the dip measurements to convert to pixels.
     * @param outSizeInPixels the size reference to store the pixel value of sizeInDips.
     */
    public static void dipToPx(Context context, Size sizeInDips, Size outSizeInPixels)
    {
        // The same applies here: values are passed without a cast, and any rounding is done by
        // Size.set.
        outSizeInPixels.set(
                dipToPx(context, sizeInDips.width),
                dipToPx(context, sizeInDips.height)
        );
    }
}
