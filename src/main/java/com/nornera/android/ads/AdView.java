/*
 * Places ads in an app layout as a FrameLayout that hands the work to an AdManager. The manager's
 * three events are relayed to whichever AdViewListener is set at that moment, so a listener set
 * after construction still hears them. setType also passes the type to the manager, and the
 * builder reads it back from this view when it builds a view manager. pause, resume and destroy go
 * to the manager first, then to the current ad content when it is an AdContentView.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.core.log.DevLogger;

/**
 * A view in the app's layout that shows ads of its type. It holds an AdManager, which loads the
 * ads, shows them inside this view, tracks their viewability and refreshes them.
 */
public class AdView extends FrameLayout {

    private AdType type;
    private AdViewListener listener;
    private final AdManager adManager;

    public AdView(Context context) {
        super(context);
        // The first ad created starts the SDK, so the manager gets its services.
        AdsErrorCodes.ADS_MODULE.initialize(context);
        adManager = new AdManager(new AdViewManagerBuilder(this), null, null, new AdManagerListener() {
            @Override
            public void onAdViewReady(AdManager adManager) {
                // Each relay checks the listener when the event comes; events that arrive with no
                // listener set are dropped.
                if (listener != null) {
                    listener.onAdViewReady(AdView.this);
                }
            }

            @Override
            public void onAdLeftApplication(AdManager adManager) {
                if (listener != null) {
                    listener.onAdLeftApplication(AdView.this);
                }
            }

            @Override
            public void onAdError(AdManager adManager, AdError error) {
                if (listener != null) {
                    listener.onAdError(AdView.this, error);
                }
            }
        });
    }

    public AdType getType() {
        return type;
    }

    public void setType(AdType type) {
        this.type = type;
        adManager.setType(type);
    }

    public void setAdListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        try {
            // A failed validation is logged and reported as INVALID_REQUEST, and no request is
            // sent.
            AdValidator.validateAdView(this);
        } catch (AdvertisementException e) {
            DevLogger.w("loadAd() failed. " + e.getMessage());
            if (listener != null) {
                listener.onAdError(this, AdError.INVALID_REQUEST);
            }
            return;
        }
        // The result arrives later through the relays set up in the constructor.
        adManager.loadAd(getContext());
    }

    public boolean isLoaded() {
        return adManager.isLoaded();
    }

    /** Pauses refresh and the ad's content; isFinishing tells whether the activity is finishing. */
    public void pause(boolean isFinishing) {
        adManager.pause();
        // Content is absent until the manager has a view, or when its view is not an
        // AdContentView; the manager is still paused.
        if (getContent() != null) {
            getContent().pause(isFinishing);
        }
    }

    public void resume() {
        adManager.resume();
        if (getContent() != null) {
            getContent().resume();
        }
    }

    public void destroy() {
        adManager.destroy();
        if (getContent() != null) {
            getContent().destroy();
        }
    }

    private AdContentView getContent() {
        View adView = adManager.getAdView();
        // Both a null view and a view of another kind give null, so callers skip the content step.
        return adView instanceof AdContentView ? (AdContentView) adView : null;
    }
}
