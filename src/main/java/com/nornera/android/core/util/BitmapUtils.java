package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.widget.ImageView;

import com.nornera.android.core.log.LogTags;

public final class BitmapUtils
{

  private static final String LOG_TAG = LogTags.getTag(BitmapUtils.class);

  private BitmapUtils()
  {
  }

  /**
   * Decodes at full size when neither width nor height is positive. With a view, each bound is
   * clamped to the view's measured size, so an unmeasured view (0x0) can push the bounds to 0.
   */
  public static Bitmap decodeSampled(byte[] imageData, ImageView view, int width, int height)
  {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    if (width > 0 || height > 0)
    {
      // Reads only the image bounds to compute the sample size
      opts.inJustDecodeBounds = true;
      // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
      // outHeight, which calculateInSampleSize reads.
      BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);

      if (view != null)
      {
        // Normalizes the bounds using the specified ImageView size
        width = Math.min(view.getMeasuredWidth(), width);
        height = Math.min(view.getMeasuredHeight(), height);
      }

      opts.inSampleSize = calculateInSampleSize(opts, width, height);
    }

    // Must be cleared, otherwise the second decode would also return only bounds and no pixels.
    opts.inJustDecodeBounds = false;
    return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);
  }

  private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
  {
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth)
    {
      int halfHeight = height / 2;
      int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      for (int i = 1; i != 0; i <<= 1)
      {
        // Example: a 1000x800 image with 200x200 requested gives halves 500x400. 400/2 = 200 is
        // not below 200, but 400/4 = 100 is, so 4 is returned and the image decodes at 250x200.
        if ((halfHeight / i) < reqHeight || (halfWidth / i) < reqWidth)
        {
          return i;
        }
      }
    }

    // Reached when the image already fits, or when i overflows to 0 without any quotient dropping
    // below the bounds.
    return inSampleSize;
  }

  /**
   * Returns 0 for a null bitmap. Opaque bitmaps get an alpha of 255 rather than a summed average.
   */
  public static int getAverageColor(Bitmap bitmap)
  {
    int averageColor = 0;

    if (bitmap != null)
    {
      // Checks whether the image has an alpha channel
      boolean hasAlpha = bitmap.hasAlpha();
      int pixelSpacing = 1; // Step between sampled pixels
      int bitmapPixels = bitmap.getWidth() * bitmap.getHeight() / pixelSpacing;
      int[] pixels = new int[bitmapPixels];
      bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
      long a = 0, r = 0, g = 0, b = 0;
      int height = bitmap.getHeight();
      int width = bitmap.getWidth();
      for (int y = 0; y < height; y += pixelSpacing)
      {
        for (int x = 0; x < width; x += pixelSpacing)
        {
          int pixel = pixels[x + y * width];
          r += Color.red(pixel);
          g += Color.green(pixel);
          b += Color.blue(pixel);
          // Sums the alpha channel only when the image has one
          if (hasAlpha)
          {
            // The unsigned shift gives the alpha byte as 0..255 without sign extension.
            a += pixel >>> 24;
          }
        }
      }
      a = (hasAlpha) ? a / bitmapPixels : 255;
      r = r / bitmapPixels;
      g = g / bitmapPixels;
      b = b / bitmapPixels;

      averageColor = Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    return averageColor;
  }

  /**
   * @param color a color-int.
   * @return the contrast color that produces the best contrast against background color
   */
  @ColorInt
  public static int getContrastColor(@ColorInt int color) {
    //Perceived brightness, with the weights multiplied by 1000 to work with integers.
    int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    //172 being the cutting point between black and white
    return brightness >= 172 ? Color.BLACK : Color.WHITE;
  }
}
