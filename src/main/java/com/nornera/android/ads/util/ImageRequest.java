/*
 * Collects the options for loading one image from a url into an ImageView, through chained setters
 * that each return the same instance. The constructor bounds the decoded size by the display, or
 * leaves it unbounded when there is no context. into() stores the target view and hands the whole
 * request to ImageViewDownloadManager.downloadAndSet, which reads it back through the getters,
 * both at once and later from the download callback. load must come before into, since the url is
 * read as soon as into runs.
 */
package com.nornera.android.ads.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nornera.android.core.private_.ResultCallback;

public class ImageRequest
{
    private Context mContext;
    private ImageView mTarget;
    private String mUrl = null;
    private Drawable mPlaceholderDrawable = null;
    private Drawable mErrorDrawable = null;
    /**
     * Upper size bounds passed along with the bitmap request; the constructor sets them to the
     * display size in pixels unless maxWidth or maxHeight replaces them.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    /**
     * When false, the shared image cache is neither read before loading nor filled after a
     * successful download.
     */
    private boolean mMemoryCacheEnable;

    /**
     * A drawable set through placeholderDrawable is shown only when this flag is true; the same
     * holds for the error drawable and mShowErrorImage.
     */
    private boolean mShowPlaceholderImage = false;
    private boolean mShowErrorImage = false;

    private ResultCallback<Void> mListener = null;

    //---------------------------------------------------------------------------
    // Defaults
    //---------------------------------------------------------------------------

    private static final boolean DEFAULT_SHOW_PLACEHOLDER = false;
    private static final boolean DEFAULT_SHOW_ERROR = false;


    //---------------------------------------------------------------------------
    // Init
    //---------------------------------------------------------------------------

    ImageRequest(Context context)
    {
        mContext = context;

        mMemoryCacheEnable = true;

        if (context != null)
        {
            // Example: on a 1080x1920 display the defaults become 1080 wide and 1920 high.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            mMaxWidth = metrics.widthPixels;
            mMaxHeight = metrics.heightPixels;
        }
        else
        {
            // Without a context the display cannot be queried, so both bounds are as large as an
            // int allows and in effect impose no limit.
            mMaxWidth = Integer.MAX_VALUE;
            mMaxHeight = Integer.MAX_VALUE;
        }
    }


    //---------------------------------------------------------------------------
    // Fluents
    //---------------------------------------------------------------------------

    public ImageRequest load(String url)
    {
        // Rejects null, empty and whitespace-only urls such as "   " with
        // IllegalArgumentException; an accepted url is stored untrimmed.
        if (url == null || url.trim().length() == 0)
        {
            throw new IllegalArgumentException("Url must not be empty.");
        }

        mUrl = url;
        return this;
    }

    public ImageRequest maxHeight(int maxHeight)
    {
        mMaxHeight = maxHeight;
        return this;
    }

    public ImageRequest maxWidth(int maxWidth)
    {
        mMaxWidth = maxWidth;
        return this;
    }

    public ImageRequest placeholderDrawable(Drawable placeholderDrawable)
    {
        mPlaceholderDrawable = placeholderDrawable;
        return this;
    }

    public ImageRequest errorDrawable(Drawable errorDrawable)
    {
        mErrorDrawable = errorDrawable;
        return this;
    }

    public ImageRequest showPlaceholderImage(boolean showPlaceholderImage)
    {
        mShowPlaceholderImage = showPlaceholderImage;
        return this;
    }

    public ImageRequest showErrorImage(boolean showErrorImage)
    {
        mShowErrorImage = showErrorImage;
        return this;
    }


    /**
     * Must be the final call, because it starts the load. Returns true only when a new bitmap
     * request was issued; a cache hit, a url already pending on this view, or an error during
     * setup all give false.
     */
    public boolean into(@NonNull ImageView target)
    {
        this.mTarget = target;
        return ImageViewDownloadManager.downloadAndSet(this);
    }

    public ImageRequest listener(ResultCallback<Void> listener)
    {
        this.mListener = listener;
        return this;
    }

    public ImageRequest memoryCacheEnable(boolean memoryCacheEnable)
    {
        this.mMemoryCacheEnable = memoryCacheEnable;
        return this;
    }


    //---------------------------------------------------------------------------
    // Getters
    //---------------------------------------------------------------------------

    public ImageView getImageView()
    {
        return mTarget;
    }

    public int getMaxWidth()
    {
        return mMaxWidth;
    }

    public int getMaxHeight()
    {
        return mMaxHeight;
    }

    Drawable getPlaceholderDrawable()
    {
        return mPlaceholderDrawable;
    }

    Drawable getErrorDrawable()
    {
        return mErrorDrawable;
    }

    boolean hasPlaceholderImage()
    {
        // Both defaults are false, so the result is simply the flag set by showPlaceholderImage.
        return (mShowPlaceholderImage || DEFAULT_SHOW_PLACEHOLDER);
    }

    boolean hasErrorImage()
    {
        return (mShowErrorImage || DEFAULT_SHOW_ERROR);
    }

    protected String getUrl()
    {
        return mUrl;
    }

    /**
     * Null when listener was never called; every caller checks for null before notifying.
     */
    @Nullable
    protected ResultCallback<Void> getListener()
    {
        return mListener;
    }

    protected Context getContext()
    {
        return mContext;
    }

    boolean isMemoryCacheEnabled()
    {
        return mMemoryCacheEnable;
    }
}
