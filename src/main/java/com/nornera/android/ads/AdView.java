package com.nornera.android.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view in the app's layout that shows ads of its type.
 */
public class AdView extends FrameLayout {

    private AdType type;

    public AdView(Context context) {
        super(context);
    }

    public AdType getType() {
        return type;
    }
}
