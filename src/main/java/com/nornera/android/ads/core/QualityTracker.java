package com.nornera.android.ads.core;

import android.graphics.Bitmap;

import com.nornera.android.core.private_.ResultCallback;

/**
 * The ad server's tracking calls (clicks, returns to the app, URL registration) and the ad's image
 * downloads. A callback may be null.
 */
public interface QualityTracker extends AdsRequestApi {

    void trackClick(String clickUrl, ResultCallback<Void> callback);

    /** Reports the time in ms between the click and the user's return to the app. */
    void trackBackToApplication(String url, long elapsedMillis, ResultCallback<Void> callback);

    /**
     * The callback receives the decoded Bitmap.
     */
    void loadImage(String imageUrl, ResultCallback<Bitmap> callback);
}
