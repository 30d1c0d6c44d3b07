/*
 * Static access point for SDK services. register stores the components provider in the
 * ServiceRegistry under a fixed key, and each getter reads it back and returns one service, either
 * from the provider or from its CoreServices. When nothing is registered, the lookup throws a
 * NullPointerException. Each getter then catches it and returns a failing proxy of the requested
 * interface, made by ProxyFactory with the message that the SDK must be initiated, instead of
 * letting the exception escape.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.QualityTracker;
import com.nornera.android.ads.notification.AdNotificationManager;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.CoreServices;
import com.nornera.android.core.private_.ServiceRegistry;
import com.nornera.android.core.util.DisplayHelper;
import com.nornera.android.core.util.SharedImageCache;
import com.nornera.android.core.util.ProxyFactory;

public class AdsServiceLocator {

    private static final String TAG = LogTags.getTag(AdsServiceLocator.class);

    /**
     * register must run before the getters are used; until then every getter takes the fallback
     * path.
     */
    public static void register(AdsComponentsProvider components) {
        ServiceRegistry.register("K6H24J55:009DNSGAS", components);
    }

    /**
     * The catch covers a null provider, a null CoreServices, and any NullPointerException thrown
     * inside the service getter itself.
     */
    public static Logger getLogger() {
        Logger logger;
        try {
            logger = getCoreServices().getLogger();
        } catch (NullPointerException e) {
            logger = resolveFallback(Logger.class);
        }
        return logger;
    }

    public static PermissionsManager getPermissions() {
        PermissionsManager permissions;
        try {
            permissions = getCoreServices().getPermissions();
        } catch (NullPointerException e) {
            permissions = resolveFallback(PermissionsManager.class);
        }
        return permissions;
    }

    public static Clock getClock() {
        Clock clock;
        try {
            clock = getCoreServices().getClock();
        } catch (NullPointerException e) {
            clock = resolveFallback(Clock.class);
        }

        return clock;
    }

    public static SharedImageCache getImageCache() {
        SharedImageCache imageCache;
        try {
            // The image cache is obtained through CoreServices.getUtilities.
            imageCache = getCoreServices().getUtilities();
        } catch (NullPointerException e) {
            imageCache = resolveFallback(SharedImageCache.class);
        }
        return imageCache;
    }

    public static DisplayHelper getDisplayHelper() {
        DisplayHelper displayHelper;
        try {
            displayHelper = getCoreServices().getDisplayHelper();
        } catch (NullPointerException e) {
            displayHelper = resolveFallback(DisplayHelper.class);
        }

        return displayHelper;
    }

    public static AdTracker getAdTracker() {
        AdTracker adTracker;
        try {
            // Ads services come straight from the provider, so the fallback is reached when no
            // provider is registered or when the provider's getter throws a NullPointerException.
            adTracker = getComponents().getAdTracker();
        } catch (NullPointerException e) {
            adTracker = resolveFallback(AdTracker.class);
        }
        return adTracker;
    }

    public static AdsConfigProvider getAdsConfigHandler() {
        AdsConfigProvider configHandler;
        try {
            configHandler = getComponents().getConfigHandler();
        } catch (NullPointerException e) {
            configHandler = resolveFallback(AdsConfigProvider.class);
        }

        return configHandler;
    }

    public static AdNotificationManager getNotificationManager() {
        AdNotificationManager notificationManager;
        try {
            notificationManager = getComponents().getNotificationManager();
        } catch (NullPointerException e) {
            notificationManager = resolveFallback(AdNotificationManager.class);
        }
        return notificationManager;
    }

    public static AdsCore getAdsCore() {
        AdsCore adsCore;
        try {
            adsCore = getComponents().getAdsCore();
        } catch (NullPointerException e) {
            adsCore = resolveFallback(AdsCore.class);
        }
        return adsCore;
    }

    public static QualityTracker getQualityTracker() {
        QualityTracker qualityTracker;
        try {
            qualityTracker = getComponents().getQualityTracker();
        } catch (NullPointerException e) {
            qualityTracker = resolveFallback(QualityTracker.class);
        }
        return qualityTracker;
    }

    private static AdsComponentsProvider getComponents() {
        // If something other than an AdsComponentsProvider is stored under this key, the cast
        // throws ClassCastException, which the getters do not catch.
        return (AdsComponentsProvider) ServiceRegistry.get("K6H24J55:009DNSGAS");
    }

    /**
     * When getComponents returns null, this throws a NullPointerException, and the public getters
     * use that exception to choose the fallback.
     */
    private static CoreServices getCoreServices() throws NullPointerException {
        return getComponents().getCoreComponents();
    }

    /**
     * Each failed lookup calls ProxyFactory again, and nothing is kept here; the proxy carries
     * this class's log tag.
     */
    private static <T> T resolveFallback(Class<T> tClass) {
        return ProxyFactory.createFailingProxy(tClass,
                AdsServiceLocator.TAG, "The SDK must be initiated before calling this method.");
    }
}
