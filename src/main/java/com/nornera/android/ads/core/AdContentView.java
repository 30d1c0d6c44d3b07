package com.nornera.android.ads.core;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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
    private AdContentLoader.Listener listener;
    private Button closeButton;

    public AdContentView(Context context) {
        super(context);
    }

    /** The ad plays while its view is shown. */
    public boolean isAdPlaying() {
        // isShown is true only while attached and while this view and all its parents are visible.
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
        this.listener = listener;
        loader.load(ad, listener);
        // Raised again after each load, so content added by the load stays beneath it.
        if (closeButton != null) {
            closeButton.bringToFront();
        }
    }

    /** Shows or removes the close control, which closes the ad. */
    public void setCloseEnabled(boolean enabled) {
        // Enabling twice adds only one button; disabling when there is none does nothing.
        if (enabled && closeButton == null) {
            closeButton = new Button(getContext());
            closeButton.setText("Close");
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so it is the one from the latest load.
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });
            addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        } else if (!enabled && closeButton != null) {
            removeView(closeButton);
            closeButton = null;
        }
    }

    /** The activity showing this view; display content needs nothing from it. */
    public void setActivity(Activity activity) {
    }

    /** Whether the content took the back press; display content leaves it to the screen. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fires on every attach, so a view moved to a new window reports shown again.
        if (listener != null) {
            listener.onShown();
        }
    }

    /** Pauses the content's web views; isFinishing tells a final pause from a passing one. */
    public void pause(boolean isFinishing) {
        // Only direct WebView children are paused; resume walks the same children.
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
        // Removes the content and the close button with it.
        removeAllViews();
    }
}
