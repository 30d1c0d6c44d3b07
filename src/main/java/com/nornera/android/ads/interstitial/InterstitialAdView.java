/*
 * Shows an interstitial ad on a translucent background with closing enabled. loadAd passes a
 * listener to the inherited loadFrom, which forwards loaded, shown, closed and failed events to an
 * optional InterstitialAdListener. It also asks the ViewabilityTracker whether content may be
 * shown and starts tracking once the ad loads. The client listener may be unset; every callback
 * checks it for null first. destroy releases the tracker before the base class tears down the
 * view.
 */
package com.nornera.android.ads.interstitial;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdContentLoader;
import com.nornera.android.ads.private_.AdResponse;
import com.nornera.android.ads.private_.ViewabilityTracker;

/**
 * View that displays an interstitial ad on a translucent background.
 */
@SuppressWarnings("unused")
public class InterstitialAdView extends AdContentView {

    private InterstitialAdListener adListener;

    @VisibleForTesting
    protected ViewabilityTracker viewabilityTracker;

    /**
     * Constructor
     *
     * @param context Context
     */
    public InterstitialAdView(Context context) {
        super(context);
        setBackgroundResource(R.color.ilm_black_translucent);
        setCloseEnabled(true);
        // Each view owns its own tracker; tests can swap it through setViewabilityTracker.
        viewabilityTracker = new ViewabilityTracker();
    }

    /**
     * Loads an ad.
     *
     * @param adResponse Contains the necessary data
     */
    public void loadAd(AdResponse adResponse) {
        loadFrom(adResponse, new AdContentLoader.Listener() {
            @Override
            public void onAdLoaded(AdResponse adResponse) {
                // Tracking starts before the client is told, so the tracker is already bound to
                // this view when the client reacts to the load.
                viewabilityTracker.startTracking(adResponse, InterstitialAdView.this);
                if(adListener != null) {
                    adListener.onAdViewLoaded(InterstitialAdView.this);
                }
            }

            @Override
            public boolean canShowAd(AdResponse adResponse) {
                // The tracker decides whether this response may be shown; the view itself adds no
                // condition.
                return viewabilityTracker.canShow(adResponse);
            }

            @Override
            public void onAdClosed() {
                if(adListener != null) {
                    adListener.onAdViewClosed(InterstitialAdView.this);
                }
            }

            @Override
            public void onAdShown() {
                if (adListener != null) {
                    adListener.onAdViewShown(InterstitialAdView.this);
                }
            }

            @Override
            public void onAdFailed(AdError error) {
                if (adListener != null) {
                    adListener.onAdViewFailed(InterstitialAdView.this, error);
                }
            }
        });
    }

    /**
     * Assigns a listener for the interstitial ads.
     *
     * @param adListener {@link InterstitialAdListener}
     */
    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void destroy() {
        // The tracker is released first, while the view still exists, and only then does the base
        // class destroy the view.
        viewabilityTracker.release();
        super.destroy();
    }

    @VisibleForTesting
    protected InterstitialAdListener getInterstitialAdViewListener() {
        return adListener;
    }

    @VisibleForTesting
    protected ViewabilityTracker getViewabilityTracker() {
        return viewabilityTracker;
    }
    @VisibleForTesting
    protected void setViewabilityTracker(ViewabilityTracker viewabilityTracker) {
        // Later callbacks and destroy use whichever tracker is set when they run.
        this.viewabilityTracker = viewabilityTracker;
    }
}
