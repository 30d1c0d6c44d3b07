package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.core.private_.AppModel;

/**
 * The app's id for the ads services, as stored on the device.
 */
public final class AppInfoProvider {

    /**
     * Storage name the app id is kept under; renaming it loses ids already stored.
     */
    private static final String NAME = "NorneRaAdsAppId";

    private AppInfoProvider() {
    }

    public static AppModel get(Context context) {
        return AppModel.Factory.create(context, NAME);
    }
}
