// Stand-in for the Inneractive SDK's ad view (com.inneractive.api.ads.sdk.InneractiveAdView): a
// plain view in one solid colour that keeps its settings, loads at once (or fails with
// nextLoadError, which a test sets), and tells its listener of each load, click, show and close.
// A full-screen ad is closed by the user at once. No network, no real ad.
package com.inneractive.api.ads.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class InneractiveAdView extends View {
    public enum AdType { Banner, Interstitial }

    public interface BannerAdListener {
        void onAdLoaded(InneractiveAdView ad);
        void onAdFailed(InneractiveAdView ad, String error);
        void onAdClicked(InneractiveAdView ad);
    }

    public interface InterstitialAdListener extends BannerAdListener {
        void onAdShown(InneractiveAdView ad);
        void onAdDismissed(InneractiveAdView ad);
    }

    /** The error text of the next load; null lets it succeed. */
    public static String nextLoadError;

    public final String appId;
    public final AdType adType;
    public InneractiveUserConfig userParams;
    public String keywords;
    public int refreshInterval;
    public boolean portrait;
    public int skipMode;
    public boolean loaded, destroyed;
    private BannerAdListener listener;

    public InneractiveAdView(Activity activity, String appId, AdType adType) {
        super(activity);
        this.appId = appId;
        this.adType = adType;
        setBackgroundColor(Color.rgb(60, 120, 200));
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) { listener.onAdClicked(InneractiveAdView.this); }
        });
    }

    public void setUserParams(InneractiveUserConfig config) { userParams = config; }
    public void setKeywords(String keywords) { this.keywords = keywords; }
    public void setRefreshInterval(int seconds) { refreshInterval = seconds; }
    public void setPortrait(boolean portrait) { this.portrait = portrait; }
    public void setSkipMode(int skipMode) { this.skipMode = skipMode; }
    public void setBannerAdListener(BannerAdListener listener) { this.listener = listener; }
    public void setInterstitialAdListener(InterstitialAdListener listener) { this.listener = listener; }

    public void loadAd() {
        String error = nextLoadError;
        nextLoadError = null;
        loaded = error == null;
        if (loaded) listener.onAdLoaded(this);
        else listener.onAdFailed(this, error);
    }

    public boolean isReady() { return loaded; }

    public void showAd() {
        if (!loaded) {
            listener.onAdFailed(this, "No ad loaded");
            return;
        }
        loaded = false;
        ((InterstitialAdListener) listener).onAdShown(this);
        ((InterstitialAdListener) listener).onAdDismissed(this);
    }

    public void destroy() { destroyed = true; }
}
