/*
 * Declares one getter per ads service, plus one for the core services, so a single registered
 * object can hand out the ad tracker, config, notification manager, ads core and quality tracker
 * together.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.QualityTracker;
import com.nornera.android.ads.notification.AdNotificationManager;
import com.nornera.android.core.private_.CoreServices;
import com.nornera.android.core.private_.Service;

/**
 * The ads services, as AdsServiceLocator holds them.
 */
public interface AdsComponentsProvider extends Service {

    CoreServices getCoreComponents();

    AdTracker getAdTracker();

    AdsConfigProvider getConfigHandler();

    AdNotificationManager getNotificationManager();

    AdsCore getAdsCore();

    QualityTracker getQualityTracker();
}
