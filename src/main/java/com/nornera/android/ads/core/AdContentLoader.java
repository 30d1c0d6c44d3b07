/*
 * Loads a display advertisement into its content view. It creates one presenter on the first load
 * and reuses it for later ones. Each load points the presenter at the new listener before
 * displaying, so events go to the latest caller. destroy releases the presenter, so the next load
 * makes a fresh one.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.private_.AdContentPresenter;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAdvertisement;

/**
 * Loads an ad into its AdContentView through the presenter of the ad's kind (display markup).
 */
public class AdContentLoader {

    /** Hears what becomes of the loaded ad. */
    public interface Listener {

        boolean canTrackViewability(Advertisement advertisement);

        void onClick();

        void onLoaded(Advertisement advertisement);

        void onShown();

        void onClose();

        void onError(AdError error);
    }

    private final AdContentView view;
    private BaseAdPresenter<DisplayAdvertisement> presenter;

    AdContentLoader(AdContentView view) {
        this.view = view;
    }

    void load(Advertisement ad, Listener listener) {
        // Any other kind of advertisement is reported as INTERNAL_ERROR without creating or
        // touching the presenter.
        if (!(ad instanceof DisplayAdvertisement)) {
            listener.onError(AdError.INTERNAL_ERROR);
            return;
        }
        if (presenter == null) {
            presenter = new AdContentPresenter(view);
        }
        presenter.listener = listener;
        presenter.displayAd(view, (DisplayAdvertisement) ad);
    }

    void destroy() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }
}
