/*
 * Runs a single ad request for a subclass that decides what to do with the result. start builds a
 * request that posts the param's JSON to the ad endpoint, adding the ad unit id as a URL parameter
 * when it has one. The response body is decoded as UTF-8 JSON and parsed through the parser given
 * to the constructor. The request runs asynchronously with the param's timeout. Each result is
 * first recorded with the ad tracker, together with the time elapsed since start, and only then
 * handed to onSuccess or onError on the main thread.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdRequestParam;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.ads.private_.ApiEndpoints;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.private_.ErrorResponseParser;
import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.Request;
import com.nornera.android.core.private_.ResponseFactory;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.util.MiscUtils;
import com.nornera.android.core.util.ThreadManager;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * One ad request: posts the request JSON to the ad endpoint (the ad unit id as a URL parameter), parses and validates the answer, and
 * reports the ad or the AdError on the main thread. Each request is recorded for analytics.
 */
public abstract class AdRequestTask<T extends AdResponse> {

    private static final ErrorResponseParser ERROR_PARSER = new ErrorResponseParser();

    static {
        // The static block registers the advertisement handler once, before any task's request can
        // use the shared parser.
        ERROR_PARSER.addHandler(AdvertisementException.ERROR_HANDLER);
    }

    private final Context context;
    private final AdRequestParam param;
    private final AdResponseParser parser;

    public AdRequestTask(Context context, AdRequestParam param, AdResponseParser parser) {
        this.context = context;
        this.param = param;
        this.parser = parser;
    }

    public abstract void onSuccess(T result);

    public abstract void onError(AdError error);

    void start() {
        // elapsedRealtime is monotonic, so the tracked durations are unaffected by wall-clock
        // changes.
        final long startTime = SystemClock.elapsedRealtime();
        // The local id is made up front so that a failure, which has no ad to take an id from, can
        // still be tracked under one.
        final String requestId = MiscUtils.generateUuid();
        Request<AdResponse> request = new Request<AdResponse>(ERROR_PARSER) {
            @Override
            public HttpRequest createRequest() throws Throwable {
                HttpRequest http = new HttpRequest(context, ApiEndpoints.getAdForEndpoint()).setBody(param.toJson(context));
                // Without an id the parameter is left off rather than sent empty.
                if (param.getAdUnitId() != null) {
                    http.addParam("ad_unit_id", param.getAdUnitId());
                }
                return http;
            }

            @Override
            public AdResponse parseBody(byte[] body) throws Throwable {
                return parser.parse(context, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            }
        };
        ResponseFactory.executeAsyncWithTimeout(request, new ResultCallback<AdResponse>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(final AdResponse result) {
                Advertisement ad = result.getAdvertisement();
                // An id the ad already carries wins; the local one fills in only when it is
                // missing, so the tracked id and the ad agree.
                if (ad.getAdRequestId() == null) {
                    ad.setAdRequestId(requestId);
                }
                AdsServiceLocator.getAdTracker().trackAdRequest(ad.getAdRequestId(),
                        SystemClock.elapsedRealtime() - startTime, param.getAdUnitId(), ad);
                ThreadManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cast is unchecked, so the parser given to the constructor must
                        // produce the subclass's T.
                        AdRequestTask.this.onSuccess((T) result);
                    }
                });
            }

            @Override
            public void onError(CoreException e) {
                // A body that could not be parsed arrives wrapped; its cause tells what failed.
                Throwable cause = e.getCause() instanceof AdvertisementException ? e.getCause() : e;
                // When neither the wrapper's cause nor the wrapper itself is an
                // AdvertisementException, the error falls back to INTERNAL_ERROR.
                final AdError error = cause instanceof AdvertisementException
                        ? ((AdvertisementException) cause).getError() : AdError.INTERNAL_ERROR;
                // Failures are tracked under the local id, with a description of the whole wrapper
                // rather than only its cause.
                AdsServiceLocator.getAdTracker().trackAdRequestFailure(requestId,
                        SystemClock.elapsedRealtime() - startTime, CoreException.describe(e), param.getAdUnitId());
                // Both outcomes are posted to the main thread, so subclasses receive them there
                // whatever thread the callback ran on.
                ThreadManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AdRequestTask.this.onError(error);
                    }
                });
            }
        }, param.getTimeout(), param.getTimeUnit());
    }
}
