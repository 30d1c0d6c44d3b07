/*
 * Loads images from urls into ImageViews, serving them from a shared memory cache when possible
 * and otherwise issuing a bitmap request. with() creates an ImageRequest, whose into() calls
 * downloadAndSet. That method stores the url, the user listener, the pending request and its
 * callback as tags on the view, so that a later call for the same view can find and cancel them.
 * When the bitmap arrives, ImageRequestCallback checks that the view still expects that url,
 * caches the bitmap and sets it on the main thread. On failure it clears the url tag, shows the
 * error drawable or makes the view transparent, and notifies the user listener.
 */
package com.nornera.android.ads.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.CoreConfig;
import com.nornera.android.core.R;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.private_.Request;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.UnknownException;
import com.nornera.android.core.util.ThreadManager;

/**
 * Holds no per-request fields; all per-view state is kept in ImageView tags, and cached bitmaps
 * are held by the cache from AdsServiceLocator.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class ImageViewDownloadManager
{

    public static ImageRequest with(Context context)
    {
        return new ImageRequest(context);
    }

    //---------------------------------------------------------------------------
    // Variables
    //---------------------------------------------------------------------------
    private static final String TAG = LogTags.forClass(ImageViewDownloadManager.class);

    /**
     * Resource ids used as keys for View.setTag(int, Object), which keep each stored value
     * separate from the view's plain tag and from one another.
     */
    private static final int TAG_KEY_URL = R.id.ilm_private_id_url;
    private static final int TAG_KEY_IS_RECYCLED = R.id.ilm_private_id_recycled;
    private static final int TAG_KEY_PLACEHOLDER = R.id.ilm_private_id_placeholder;
    private static final int TAG_KEY_REQUEST = R.id.ilm_private_id_request;
    private static final int TAG_KEY_BITMAP_REQUEST_LISTENER = R.id.ilm_private_id_request_listener;
    private static final int TAG_KEY_USER_LISTENER = R.id.ilm_private_id_user_listener;

    //---------------------------------------------------------------------------
    // Public
    //---------------------------------------------------------------------------

    public static void setMaxMemoryCacheSize(int maxMemorySize)
    {
        // Both cache operations act on the one cache shared by every request, so they affect all
        // views.
        AdsServiceLocator.getImageCache().setMaxSize(maxMemorySize);
    }

    public static void clearMemoryCache()
    {
        AdsServiceLocator.getImageCache().clear();
    }

    //---------------------------------------------------------------------------
    // Internal Logic
    //---------------------------------------------------------------------------

    static boolean downloadAndSet(@NonNull final ImageRequest imageRequest)
    {
        // Set to true only as the last step of issuing a new request, so any exception before that
        // leaves the result false.
        boolean requestPerformed = false;

        try
        {
            final ImageView imageView = imageRequest.getImageView();
            final String url = imageRequest.getUrl();
            final ResultCallback<Void> listener = imageRequest.getListener();

            // A view still tagged with this url has a load for it pending, so the call is skipped.
            // The tag is cleared when ImageRequestCallback accepts a bitmap or the load fails, and
            // after that the same url can load again.
            if (url.equals(imageView.getTag(TAG_KEY_URL)))
            {
                return false;
            }

            // prepare view
            ThreadManager.runOnMainThread(new Runnable() {
                // Clears the old image first so the view does not keep showing a previous bitmap
                // while the new one loads.
                @Override
                public void run() {
                    imageView.setImageDrawable(null);
                    // A measure spec of 0 means UNSPECIFIED with size 0, so the view reports its
                    // own desired size; the cache check below compares against that size.
                    imageView.measure(0,0);
                    if (imageRequest.hasPlaceholderImage())
                    {
                        displayInProgressPlaceholder(imageView, imageRequest.getPlaceholderDrawable());
                    }
                }
            });

            // prepare tag
            cancelPotentialDownload(imageView);
            // Cancelling comes first, so the previous request's callback is already flagged as
            // cancelled before this view is tagged with the new url.
            saveUrl(imageView, url);
            saveUserListener(imageView, listener);
            savePlaceholderIfNecessary(imageView);

            // check in memory cache and if exists just set image to view
            Bitmap cachedBitmap = null;

            // With the cache disabled, cachedBitmap stays null and the code always falls through
            // to a new request.
            if (imageRequest.isMemoryCacheEnabled())
            {
                cachedBitmap = AdsServiceLocator.getImageCache().get(url);
            }

            // A cached bitmap is used only if it covers the measured view. Example: a cached
            // 100x100 bitmap for a view measured at 200x150 fails the width check, so the image is
            // requested again.
            if (cachedBitmap != null &&
                    cachedBitmap.getWidth() >= imageView.getMeasuredWidth() &&
                    cachedBitmap.getHeight() >= imageView.getMeasuredHeight())
            {
                imageView.setImageBitmap(cachedBitmap);

                if (listener != null)
                {
                    listener.onSuccess((Void) null);
                }

                // A cache hit issues no request, so the result stays false even though the image
                // was set.
                requestPerformed = false;
            }
            // else create a new bitmap request
            else
            {
                // request image
                final ImageRequestCallback bitmapImageListener = new ImageRequestCallback(imageRequest, url);
                // Stored before the request is issued so that a following downloadAndSet on this
                // view can cancel this callback.
                imageView.setTag(TAG_KEY_BITMAP_REQUEST_LISTENER, bitmapImageListener);

                // The bounds come from the ImageRequest: the display size by default, or the
                // values given to maxWidth and maxHeight.
                final Request request = AdsServiceLocator.getQualityTracker().requestBitmap(
                       url,
                       bitmapImageListener,
                       url,
                       null,
                       imageRequest.getImageView(),
                       imageRequest.getMaxWidth(),
                       imageRequest.getMaxHeight());

                // Kept on the view so cancelPotentialDownload can cancel it when the view is
                // reused for another load.
                imageView.setTag(TAG_KEY_REQUEST, request);
                requestPerformed = true;
            }

        }
        catch (Throwable e)
        {
           // Any failure during setup, including a null url or view, is logged at error level and
           // is not passed to the user listener.
           AdsServiceLocator.getLogger().log(TAG, e, CoreConfig.LogLevel.ERROR);
        }

        return requestPerformed;

    }

    /**
     * Cancels any request for load a image in a specific imageview
     */
    private static void cancelPotentialDownload(@NonNull ImageView iv)
    {
            try
            {
                // The request is cancelled on a background thread; the callback flag below is set
                // at once, on the calling thread.
                final Request request = (Request) iv.getTag(TAG_KEY_REQUEST);
                if (request != null)
                {
                    ThreadManager.runOffMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            request.cancel();
                        }
                    });
                }

                final ImageRequestCallback tag = (ImageRequestCallback) iv.getTag(TAG_KEY_BITMAP_REQUEST_LISTENER);

                if (tag != null)
                {
                    // Marks the old callback as cancelled, so a result that arrives later is
                    // ignored even if the request itself could not be stopped.
                    tag.cancel();
                }
            }
            catch (Throwable e)
            {
               // no op.
            }
    }


    private static void saveUserListener(@NonNull ImageView iv, @Nullable ResultCallback<Void> listener)
    {
        iv.setTag(TAG_KEY_USER_LISTENER, listener);
    }

    private static void saveUrl(@NonNull ImageView iv, @NonNull String imageUrl)
    {
        iv.setTag(TAG_KEY_URL, imageUrl);
    }

    private static void savePlaceholderIfNecessary(@NonNull ImageView iv)
    {
        try
        {
            // The marker is set on the first call for a view, so only the drawable the view held
            // at that point is saved, never one set by a later load.
            boolean viewRecycled = iv.getTag(TAG_KEY_IS_RECYCLED) != null;

            if (!viewRecycled)
            {
                iv.setTag(TAG_KEY_IS_RECYCLED, true);

                Drawable drawable = iv.getDrawable();

                if (drawable != null)
                {
                    // The ConstantState is saved rather than the drawable itself; it can create
                    // new drawables that share the same underlying image.
                    iv.setTag(TAG_KEY_PLACEHOLDER, drawable.getConstantState());
                }
            }

        }
        catch (Throwable e)
        {
            // no op
        }

    }


    private static void displayInProgressPlaceholder(@NonNull final ImageView iv, final Drawable placeholder)
    {
        ThreadManager.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The view is reset to full opacity, because an earlier error may have left it
                    // at alpha 0.
                    iv.setImageDrawable(placeholder);
                    showImageView(iv, false);
                }
                catch (Throwable e)
                {
                    // If the placeholder cannot be set, the view is made transparent rather than
                    // showing a stale image.
                    hideImageView(iv, false);
                }
            }
        });
    }


    private static void displayErrorPlaceholderIfExists(@NonNull final ImageRequest imageRequest)
    {

        ThreadManager.runOnMainThread(new Runnable()
        {
            public void run() {

                try
                {
                    ImageView imageView = imageRequest.getImageView();
                    // When no error image was requested, the view is made fully transparent; it
                    // still takes up its layout space.
                    if (imageRequest.hasErrorImage())
                    {
                        imageView.setImageDrawable(imageRequest.getErrorDrawable());
                        showImageView(imageView, false);
                    }
                    else
                    {
                        hideImageView(imageView, false);
                    }
                }
                catch (Throwable e)
                {
                    hideImageView(imageRequest.getImageView(), false);
                }
            }
        });
    }

    private static void showImageView(@NonNull ImageView iv, boolean withAnimation)
    {
        if (withAnimation)
        {
            // Any running fade is cancelled first, so the fade always starts from alpha 0 and ends
            // at full opacity; every call in this class passes false.
            ViewPropertyAnimator animation = iv.animate();
            animation.cancel();
            iv.setAlpha(0f);
            animation.alpha(1f).start();
        }
        else
        {
            iv.setAlpha(1f);
        }
    }

    private static void hideImageView(ImageView iv, boolean withAnimation)
    {
        if (withAnimation)
        {
            ViewPropertyAnimator animation = iv.animate();
            animation.cancel();
            animation.alpha(0f).start();
        }
        else
        {
            iv.setAlpha(0f);
        }
    }


    /**
     * The listener is read from the view's tag when the runnable runs, not from the ImageRequest,
     * so it is whichever listener the view holds at that moment.
     */
    private static void notifyRequestFailure(@NonNull final ImageView iv, final CoreException error)
    {
        ThreadManager.runOnMainThread(new Runnable()
        {
            public void run()
            {

                ResultCallback callback = (ResultCallback<Void>) iv.getTag(TAG_KEY_USER_LISTENER);
                if (callback != null)
                {
                    callback.onError(error);
                }
            }
        });
    }

    private static void notifyRequestFinished(@NonNull final ImageView iv)
    {
        ThreadManager.runOnMainThread(new Runnable()
        {
            public void run()
            {
                ResultCallback callback = (ResultCallback<Void>) iv.getTag(TAG_KEY_USER_LISTENER);
                if (callback != null)
                {
                    callback.onSuccess((Object) null);
                }
            }
        });

    }

    /**
     * Receives the outcome of one bitmap request. Its cancelled flag is set by
     * cancelPotentialDownload when the same view starts another load.
     */
    private static class ImageRequestCallback implements ResultCallback<Bitmap>
    {

        private final String url;
        private final ImageRequest imageRequest;

        private boolean cancelled;

        ImageRequestCallback(ImageRequest imageRequest, String imageUrl)
        {
            this.imageRequest = imageRequest;
            this.url = imageUrl;
            this.cancelled = false;
        }

        @Override
        public void onSuccess(final Bitmap bitmap)
        {
            if (!cancelled)
            {
                try
                {
                    final ImageView imageView = imageRequest.getImageView();

                    // If a newer load has tagged the view with another url, or the tag was already
                    // cleared, the bitmap is dropped without caching or notifying.
                    if (imageView != null &&
                            imageView.getTag(TAG_KEY_URL) != null &&
                            imageView.getTag(TAG_KEY_URL).equals(url))
                    {
                        // Clearing the tag ends the pending state, so the same url can be
                        // requested for this view again.
                        imageView.setTag(TAG_KEY_URL, null);

                        if (imageRequest.isMemoryCacheEnabled())
                        {
                            // The bitmap is cached from the callback thread, before it is posted
                            // to the view.
                            AdsServiceLocator.getImageCache().put(url, bitmap);
                        }

                        // set the bitmap on the main thread
                        ThreadManager.runOnMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                // Checked again because the view may be reused between posting
                                // this runnable and running it.
                                if (!cancelled)
                                {
                                    try
                                    {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                    catch (Throwable e)
                                    {
                                        Log.w(TAG, "Cannot set bitmap. MainQueue.execute() has failed: " + CoreException.describe(e));
                                        displayErrorPlaceholderIfExists(imageRequest);
                                    }

                                    // Runs after the try/catch, so the user listener gets
                                    // onSuccess on both the normal path and the error-placeholder
                                    // path.
                                    notifyRequestFinished(imageView);
                                }
                            }
                        });

                    }
                }
                catch (Throwable e)
                {
                    // Reached when something other than a bitmap set fails, for example the cache
                    // put; the view is treated as failed and the listener gets onError.
                    ImageView imageView = imageRequest.getImageView();

                    if (imageView != null)
                    {
                        displayErrorPlaceholderIfExists(imageRequest);
                        notifyRequestFailure(imageView, new CoreException("Unhandled error in ImageView loading", e));
                        AdsServiceLocator.getLogger().log(TAG, e, CoreConfig.LogLevel.ERROR);
                    }

                }
            }
        }

        @Override
        public void onError(CoreException error)
        {
            if (!cancelled)
            {
                // Only UnknownException is logged here; other errors reach only the user listener.
                if (error instanceof UnknownException && imageRequest != null)
                {
                    AdsServiceLocator.getLogger().log(TAG, error, CoreConfig.LogLevel.ERROR);
                }

                if (imageRequest != null)
                {
                    // The failed url no longer counts as pending, so a retry can load it.
                    imageRequest.getImageView().setTag(TAG_KEY_URL, null);
                    displayErrorPlaceholderIfExists(imageRequest);
                    notifyRequestFailure(imageRequest.getImageView(), error);
                }

            }
        }

        /**
         * Only sets the flag; the request itself is cancelled separately by
         * cancelPotentialDownload.
         */
        private void cancel()
        {
            this.cancelled = true;
        }
    }

}
