package com.nornera.android.ads.core;

import com.nornera.android.core.private_.ResultCallback;

import java.util.Set;

/**
 * Registers an ad's impression, viewability and page-view URLs with the ad server. A callback may
 * be null.
 */
public interface AdsRequestApi {

    void registerUrl(String url, ResultCallback<Void> callback);

    /**
     * The set form registers each URL separately.
     */
    void registerUrls(Set<String> urls, ResultCallback<Void> callback);
}
