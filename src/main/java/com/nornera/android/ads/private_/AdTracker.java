/*
 * Declares the ads' analytics events, one method per event. Most events take the Advertisement
 * they concern. Several events have a companion Error or Failure method, which carries a Throwable
 * or message in place of the success's timing.
 */
package com.nornera.android.ads.private_;

import android.graphics.PointF;

import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.core.private_.NetworkRequestInfo;

import java.util.Map;

/**
 * Records the ads' analytics events: requests, loads, clicks, impressions, page views and video.
 */
public interface AdTracker {

    /** Starts sending the recorded events. */
    void start();

    void trackAdRequest(String sessionId, long requestDurationMillis, String requestTargetId, Advertisement advertisement);

    /**
     * A failed request has no ad, so only the error message and duration are recorded, with the
     * session id and target.
     */
    void trackAdRequestFailure(String sessionId, long requestDurationMillis, String errorMessage, String requestTargetId);

    void trackWebviewLoading(Advertisement advertisement, long loadingDuration, long loadingTimeStamp);

    void trackWebviewLoadingError(Advertisement advertisement, long loadingDuration, String errorMessage);

    /**
     * Records where the click landed and whether it was accepted; trackClick records only its
     * time.
     */
    void trackClickCoordinates(Advertisement advertisement, PointF clickCoordinates, boolean accepted,
            String origin, String destinationUrl, long clickTimeStamp);

    void trackClick(Advertisement advertisement, long timestamp);

    void trackClickError(Advertisement advertisement, Throwable throwable);

    void trackImpression(Advertisement advertisement, long timestamp);

    void trackImpressionError(Advertisement advertisement, Throwable throwable);

    /**
     * Takes the ad view's timer rather than a timestamp.
     */
    void trackScreenImpression(Advertisement advertisement, AdViewTimer adViewTimer);

    void trackVideoEvent(Advertisement advertisement, VideoEvent videoEvent, Map<String, Object> videoMap);

    void trackVideoEventError(Advertisement advertisement, VideoEvent videoEvent, String message);

    void trackBackToApp(Advertisement advertisement, long backToAppDelay);

    void trackPageView(Advertisement advertisement, long delay);

    void trackPageLoad(Advertisement advertisement, long loadTime);

    void trackBackToAppError(Advertisement advertisement, Throwable throwable);

    void trackPageViewError(Advertisement advertisement, Throwable throwable);

    /**
     * Not tied to any ad: it describes a single network request.
     */
    void trackRequestPerformed(NetworkRequestInfo networkRequestInfo);

    void trackReward(Advertisement advertisement, Reward reward);

    void trackCustomEvent(Advertisement advertisement, String tag, Map<String, Object> params);

    /**
     * One call covers both outcomes; gotAd tells whether the request produced an ad.
     */
    void trackAdLoad(Advertisement advertisement, long timeToRequestAd, boolean gotAd);
}
