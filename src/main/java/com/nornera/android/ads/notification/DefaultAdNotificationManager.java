package com.nornera.android.ads.notification;

import android.content.Context;

import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.core.log.Logger;

/**
 * The notification-ad part the ads services are built with.
 */
public class DefaultAdNotificationManager implements AdNotificationManager {

    public DefaultAdNotificationManager(Context context, AdsCore adsCore, Logger logger) {
    }
}
