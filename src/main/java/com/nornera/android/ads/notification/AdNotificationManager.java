package com.nornera.android.ads.notification;

/**
 * The ads services' part for notification ads.
 */
public interface AdNotificationManager {
}
