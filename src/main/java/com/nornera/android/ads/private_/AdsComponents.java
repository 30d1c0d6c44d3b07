/*
 * Builds and holds the ads services from the shared core services. The logger, clock and request
 * signer are taken from CoreServices and handed to the config handler, tracker, notification
 * manager and quality tracker. The getters return these same instances. The config handler is
 * built before the tracker because the tracker is given it as its config provider.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.DefaultAdsCore;
import com.nornera.android.ads.core.DefaultQualityTracker;
import com.nornera.android.ads.core.QualityTracker;
import com.nornera.android.ads.notification.AdNotificationManager;
import com.nornera.android.ads.notification.DefaultAdNotificationManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.CoreServices;
import com.nornera.android.core.private_.RequestSigner;

public class AdsComponents implements AdsComponentsProvider {

    private AdsCore adsCore;
    private AdTracker adTracker;
    private AdsConfigProvider configHandler;
    private AdNotificationManager notificationManager;
    private QualityTracker qualityTracker;
    private CoreServices coreComponents;

    public AdsComponents(Context context, NorneRaOptions options,
            CoreServices coreServices) {

        coreComponents = coreServices;
        Logger logger = coreServices.getLogger();
        Clock clock = coreServices.getClock();
        RequestSigner requestSigner = coreServices.getRequestSigner();

        // adsCore is created first because the notification manager below is constructed with it.
        adsCore = new DefaultAdsCore();

        configHandler = new AdsConfigHandler(context, logger, clock, requestSigner);

        adTracker = new AdAnalyticsTracker.Builder()
                .setContext(context)
                .setConfigProvider(configHandler)
                .setLogger(logger)
                .setClock(clock)
                .setRequestSigner(requestSigner).build();

        notificationManager = new DefaultAdNotificationManager(context, adsCore, logger);
        qualityTracker = new DefaultQualityTracker(context, options, requestSigner, logger);

        // The config fetch and the analytics upload start with the services.
        configHandler.requestConfig(null);
        // The tracker starts only after every other component exists and the config request has
        // been issued.
        adTracker.start();
    }

    @Override
    public CoreServices getCoreComponents() {
        return coreComponents;
    }

    @Override
    public AdTracker getAdTracker() {
        return adTracker;
    }

    @Override
    public AdsConfigProvider getConfigHandler() {
        return configHandler;
    }

    @Override
    public AdNotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Override
    public AdsCore getAdsCore() {
        return adsCore;
    }

    @Override
    public QualityTracker getQualityTracker() {
        return qualityTracker;
    }
}
