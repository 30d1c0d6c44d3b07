package com.nornera.android.ads.core;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdType;
import com.nornera.android.ads.private_.Advertisement;

/**
 * The view that holds an ad's content.
 */
public class AdContentView extends FrameLayout {

    AdType type;
    private AdContentLoader loader;

    public AdContentView(Context context) {
        super(context);
    }

    /** The ad plays while its view is shown. */
    public boolean isAdPlaying() {
        return isShown();
    }

    /** The kind of ad this view shows; null for a full-screen ad. */
    public AdType getType() {
        return type;
    }

    public void loadFrom(Advertisement ad, AdContentLoader.Listener listener) {
        if (loader == null) {
            loader = new AdContentLoader(this);
        }
        loader.load(ad, listener);
    }

    /** Pauses the content's web views; isFinishing tells a final pause from a passing one. */
    public void pause(boolean isFinishing) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WebView) {
                ((WebView) child).onPause();
            }
        }
    }

    public void resume() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WebView) {
                ((WebView) child).onResume();
            }
        }
    }

    public void destroy() {
        if (loader != null) {
            loader.destroy();
            loader = null;
        }
        removeAllViews();
    }
}
