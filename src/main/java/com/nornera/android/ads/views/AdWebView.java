package com.nornera.android.ads.views;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdWebViewClient;
import com.nornera.android.ads.private_.Advertisement;

/**
 * The SDK's web view: shows an ad's markup and tells its AdWebViewClient when the markup has
 * loaded, has failed, or opens a link.
 */
public class AdWebView extends WebView {

    /** A link opened within this time of the user's last touch counts as a click. */
    private static final long TOUCH_WINDOW_MILLIS = 1000;

    private AdWebViewClient client;
    private Advertisement ad;
    /**
     * Starting at minus the window keeps a link opened before any touch from counting as a click:
     * with uptime 5000, 5000 - (-1000) = 6000, which is not below 1000.
     */
    private long lastTouchMillis = -TOUCH_WINDOW_MILLIS;

    public AdWebView(Context context) {
        super(context);
        // JavaScript is on for every ad the view loads.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // With no client set yet, load and error callbacks are dropped.
                if (client != null) {
                    client.onAdLoaded(AdWebView.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (client != null) {
                    client.onAdError(AdWebView.this, AdError.INTERNAL_ERROR, description, failingUrl);
                }
            }

            // Returning false lets the web view open the URL itself; it does so whenever no client
            // is set or the client declines the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client != null && client.onUrlClicked(AdWebView.this, url,
                        SystemClock.uptimeMillis() - lastTouchMillis < TOUCH_WINDOW_MILLIS);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, moves included, restarts the click window.
        lastTouchMillis = SystemClock.uptimeMillis();
        return super.onTouchEvent(event);
    }

    public void setAdWebViewClient(AdWebViewClient client) {
        this.client = client;
    }

    /** The presenter names the view this web view shows its ad in; nothing here reads it. */
    public void setAdContentView(AdContentView adContentView) {
    }

    public void loadAd(Advertisement ad, String html) {
        this.ad = ad;
        // A null base URL makes the markup's base about:blank, so relative links in it do not
        // resolve.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public Advertisement getAd() {
        return ad;
    }
}
