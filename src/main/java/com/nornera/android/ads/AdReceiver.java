package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver notification ads need declared in the app's manifest.
 */
public class AdReceiver extends BroadcastReceiver {

    /**
     * Every broadcast is accepted and ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
