package com.nornera.android.ads.core;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.views.AdWebView;

/**
 * Hears what becomes of the markup an AdWebView shows: loaded, failed, or a link opened.
 */
public interface AdWebViewClient {

    void onAdLoaded(AdWebView webView);

    /**
     * Carries the web view's own description and failing URL alongside the SDK's AdError.
     */
    void onAdError(AdWebView webView, AdError error, String description, String failingUrl);

    /**
     * A link the ad opened; recentlyTouched tells whether the user touched the view just before.
     * Returns true when the web view must not load the URL itself.
     */
    boolean onUrlClicked(AdWebView webView, String url, boolean recentlyTouched);
}
