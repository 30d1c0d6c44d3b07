package com.nornera.android.ads.interstitial;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.fullscreen.FullscreenAdManager;

/**
 * A full-screen display ad: loadAd fetches and prepares it, show opens it in the SDK's activity.
 * Each instance shows one ad.
 */
public class InterstitialAd extends FullscreenAdManager<AdResponse> {

    /**
     * The empty default lets callbacks fire before any listener is set.
     */
    private InterstitialAdListener listener = new InterstitialAdListener() {};

    public InterstitialAd(Context context) {
        // start runs inside the super call, the only place code can run before the superclass
        // constructor.
        super(start(context), "interstitial", new AdResponseParser());
    }

    /** The first ad created starts the SDK, so the manager gets its services. */
    private static Context start(Context context) {
        // Returns at once when the module is already active or invalid.
        AdsErrorCodes.ADS_MODULE.initialize(context);
        return context;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoaded() {
        listener.onAdReady(this);
    }

    @Override
    public void onAdLoadFailed(AdError error) {
        listener.onAdError(this, error);
    }

    @Override
    public void onAdShown() {
        listener.onAdOpened(this);
    }

    @Override
    public void onAdClosed() {
        listener.onAdClosed(this);
    }
}
