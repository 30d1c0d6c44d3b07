package com.nornera.android.ads.private_;

import android.app.Activity;
import android.view.View;

/**
 * An ad view that the SDK's activity shows full screen through AdViewFragment.
 */
public interface AdViewProvider {

    /**
     * Hands over the activity that hosts the view.
     */
    void attach(Activity activity);

    /**
     * The view that AdViewFragment shows full screen.
     */
    View createView();

    void start();

    /** Whether the view took the back press. */
    boolean onBackPressed();
}
