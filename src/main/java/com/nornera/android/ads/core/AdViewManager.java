package com.nornera.android.ads.core;

import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.core.log.DevLogger;

/**
 * Puts a display ad's content into a view: an AdContentView added to the container shows it
 * through its presenter, and each ad loaded later replaces the markup in that same view.
 */
public class AdViewManager {

    public interface Listener {

        void onAdViewReady(Advertisement ad, View adView);

        boolean isViewable(Advertisement ad);

        void onAdLeftApplication();
    }

    private final ViewGroup container;
    private final AdType type;
    /**
     * Created on the first load and reused by later loads until destroy.
     */
    private AdContentView contentView;

    public AdViewManager(ViewGroup container, AdType type) {
        this.container = container;
        this.type = type;
    }

    /** Whether this manager shows ads of the given content type. */
    public boolean canDisplay(String contentType) {
        // Only "display" content is shown here.
        return "display".equals(contentType);
    }

    public void load(Advertisement ad, final Listener listener) {
        // Only the first load adds a view, so the container never holds two of them. Later ads
        // replace the markup in the same view.
        if (contentView == null) {
            contentView = new AdContentView(container.getContext());
            contentView.type = type;
            container.addView(contentView);
        }
        contentView.loadFrom(ad, new AdContentLoader.Listener() {
            @Override
            public boolean canTrackViewability(Advertisement advertisement) {
                return listener.isViewable(advertisement);
            }

            @Override
            public void onClick() {
                listener.onAdLeftApplication();
            }

            @Override
            public void onLoaded(Advertisement advertisement) {
                // Hands over contentView itself, the view already in the container.
                listener.onAdViewReady(advertisement, contentView);
            }

            // Shown and close events need nothing here.
            @Override
            public void onShown() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onError(AdError error) {
                // Failures are only logged, and the listener hears nothing, so no onAdViewReady
                // follows.
                DevLogger.w("The ad's content could not be shown: " + error);
            }
        });
    }

    /** The shown ad has become viewable; its impression is registered by the viewability tracker. */
    public void registerVisualization() {
        DevLogger.i("Ad view is viewable");
    }

    public void destroy() {
        if (contentView != null) {
            contentView.destroy();
            container.removeView(contentView);
            // Cleared so that the next load builds and adds a fresh view.
            contentView = null;
        }
    }
}
