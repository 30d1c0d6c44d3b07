// Stand-in for the Smaato SOMA SDK's banner (com.smaato.soma.BannerView): a plain view in one solid
// colour that keeps its settings, loads at once (or fails with nextLoadError, which a test sets),
// tells each load listener the result and the state listener of a click. No network, no real ad.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.smaato.soma.internal.requests.settings.UserSettings;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends View {
    /** The error text of the next load; null lets it succeed. */
    public static String nextLoadError;

    public final AdSettings adSettings = new AdSettings();
    public final UserSettings userSettings = new UserSettings();
    public final List<AdListenerInterface> adListeners = new ArrayList<>();
    public BannerStateListener stateListener;
    public boolean autoReloadEnabled, scalingEnabled, locationUpdateEnabled, destroyed;
    public int autoReloadFrequency, loads;

    public BannerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(60, 170, 90));
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) { stateListener.onLandingPageOpened(BannerView.this); }
        });
    }

    public AdSettings getAdSettings() { return adSettings; }
    public UserSettings getUserSettings() { return userSettings; }
    public void addAdListener(AdListenerInterface listener) { adListeners.add(listener); }
    public void setBannerStateListener(BannerStateListener listener) { stateListener = listener; }
    /**
     * Only stored here, so no banner ever reloads on its own, unlike the SDK, which reloads every
     * autoReloadFrequency seconds while enabled.
     */
    public void setAutoReloadEnabled(boolean enabled) { autoReloadEnabled = enabled; }
    public void setAutoReloadFrequency(int seconds) { autoReloadFrequency = seconds; }
    public void setScalingEnabled(boolean enabled) { scalingEnabled = enabled; }
    public void setLocationUpdateEnabled(boolean enabled) { locationUpdateEnabled = enabled; }
    public void destroy() { destroyed = true; }

    public void asyncLoadNewBanner() {
        loads++;
        String error = nextLoadError;
        nextLoadError = null;
        for (AdListenerInterface listener : adListeners) listener.onReceiveAd(this, error);
    }
}
