package com.nornera.android.ads.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view that holds an ad's content.
 */
public class AdContentView extends FrameLayout {

    public AdContentView(Context context) {
        super(context);
    }

    /** The ad plays while its view is shown. */
    public boolean isAdPlaying() {
        return isShown();
    }
}
