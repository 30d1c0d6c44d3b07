/*
 * Sends the ad server's tracking calls and downloads ad images through the core's asynchronous
 * requests. Click, back-to-app and URL registration requests all go through one GET helper, which
 * may add an elapsed time and signs the request while the signer is enabled. registerUrls fans out
 * one such request per URL and merges their outcomes into a single callback. Image loads are sent
 * unsigned, and their body is decoded into a Bitmap.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.private_.AdErrorLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.private_.ErrorResponseParser;
import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.Request;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.private_.ResponseFactory;
import com.nornera.android.core.private_.ResultCallback;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the tracking and registration calls as GET requests through the core's ResponseFactory,
 * signed while the signer is enabled; a signing failure is logged and the request goes unsigned.
 */
public class DefaultQualityTracker implements QualityTracker {

    private static final String TAG = LogTags.getTag(DefaultQualityTracker.class);

    private final Context context;
    private final RequestSigner signer;
    private final AdErrorLogger signingErrors;

    public DefaultQualityTracker(Context context, NorneRaOptions options, RequestSigner signer, Logger logger) {
        this.context = context.getApplicationContext();
        this.signer = signer;
        // Handed to the signer on each signing, so its failures are logged as INTERNAL_ERROR under
        // this class's tag.
        this.signingErrors = new AdErrorLogger(logger, AdsErrorCodes.INTERNAL_ERROR, TAG);
    }

    @Override
    public void trackClick(String clickUrl, ResultCallback<Void> callback) {
        get(clickUrl, null, callback);
    }

    @Override
    public void trackBackToApplication(String url, long elapsedMillis, ResultCallback<Void> callback) {
        get(url, String.valueOf(elapsedMillis), callback);
    }

    @Override
    public void registerUrl(String url, ResultCallback<Void> callback) {
        get(url, null, callback);
    }

    /** The callback hears once: the first failure, or success when every URL was registered. */
    @Override
    public void registerUrls(Set<String> urls, final ResultCallback<Void> callback) {
        // Counts URLs still awaiting success; -1 marks that a failure was already reported. An
        // empty set sends no request, and the callback is not called.
        final AtomicInteger pending = new AtomicInteger(urls.size());
        for (String url : urls) {
            get(url, null, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // Only the success that takes the count from 1 to 0 reports. After a failure
                    // the count is below 0 and only decreases, so it never reaches 0.
                    if (pending.decrementAndGet() == 0 && callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onError(CoreException e) {
                    // getAndSet(-1) lets only the first failure through. With three URLs, one
                    // success leaves 2, an error swaps it to -1 and reports, and the last success
                    // drops it to -2 without reporting.
                    if (pending.getAndSet(-1) > 0 && callback != null) {
                        callback.onError(e);
                    }
                }
            });
        }
    }

    @Override
    public void loadImage(final String imageUrl, ResultCallback<Bitmap> callback) {
        ResponseFactory.executeAsync(new Request<Bitmap>(new ErrorResponseParser()) {
            @Override
            public HttpRequest createRequest() {
                return new HttpRequest(context, imageUrl);
            }

            @Override
            public Bitmap parseBody(byte[] body) throws CoreException {
                // decodeByteArray returns null for bytes that are not an image; that becomes a
                // CoreException, so the callback gets an error rather than a null Bitmap.
                Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                if (bitmap == null) {
                    throw new CoreException("Not an image: " + imageUrl);
                }
                return bitmap;
            }
        }, callback);
    }

    private void get(final String url, final String time, final ResultCallback<Void> callback) {
        ResponseFactory.executeAsync(new Request<Void>(new ErrorResponseParser()) {
            @Override
            public HttpRequest createRequest() {
                HttpRequest request = new HttpRequest(context, url);
                if (time != null) {
                    // The parameter is added before signing, so it is part of the request the
                    // signer sees.
                    request.addParam("time", time);
                }
                if (signer != null && signer.isEnabled()) {
                    signer.sign(request, signingErrors);
                }
                return request;
            }

            @Override
            public Void parseBody(byte[] body) {
                return null;
            }
        }, callback);
    }
}
