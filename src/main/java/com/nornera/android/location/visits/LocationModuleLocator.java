/*
 * Gives static access, from anywhere in the process, to the location module's collaborators and to
 * selected core services by looking the module up in ServiceRegistry under a fixed key.
 * registerModule has to run before the lookup can find anything. Until then, or whenever the
 * lookup yields null, each getter's dereference throws NullPointerException. The getter catches it
 * and returns a ProxyFactory proxy for the requested interface, built with this class's tag and a
 * message saying the SDK must be initiated. Core-service getters go through the module's
 * CoreServices and the rest go through the module itself, and every getter repeats the same
 * try/catch shape.
 */
package com.nornera.android.location.visits;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.CoreServices;
import com.nornera.android.core.private_.ServiceRegistry;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.util.DisplayHelper;
import com.nornera.android.core.util.ProxyFactory;
import com.nornera.android.location.LocationProvider;
import com.nornera.android.location.geofencing.GeofenceProvider;

public class LocationModuleLocator
{
    /**
     * Log tag passed to every fallback proxy that createFallback builds.
     */
    private final static String TAG = LogTags.getTag(LocationModuleLocator.class);

    public static void registerModule(LocationModule module)
    {
        // Stores the module under the same key that getModule reads; a lookup finds it only if
        // both strings are identical.
        ServiceRegistry.register("LA8RBAKDSD:PAGFMDLQE34", module);
    }

    public static Logger getLogger()
    {
        Logger logger;
        try
        {
            // A null module and a module whose getCoreComponents returns null both surface here as
            // NullPointerException from the chained calls.
            logger = requireCoreComponents().getLogger();
        }
        catch(NullPointerException e)
        {
            // Any NullPointerException thrown while fetching, including one raised inside the
            // getter being called, is answered with a fallback proxy instead of reaching the
            // caller.
            logger = createFallback(Logger.class);
        }
        return logger;
    }

    public static PermissionsManager getPermissionsManager()
    {
        PermissionsManager permissionsManager;
        try
        {
            permissionsManager = requireCoreComponents().getPermissions();
        }
        catch(NullPointerException e)
        {
            permissionsManager = createFallback(PermissionsManager.class);
        }
        return permissionsManager;
    }

    /**
     * Returns the core Clock.
     */
    public static Clock getClock()
    {
        Clock clock;
        try
        {
            clock = requireCoreComponents().getClock();
        }
        catch(NullPointerException e)
        {
            clock = createFallback(Clock.class);
        }
        return clock;
    }

    /**
     * Returns the core TaskScheduler.
     */
    public static TaskScheduler getTaskScheduler()
    {
        TaskScheduler scheduler;
        try
        {
            scheduler = requireCoreComponents().getTaskScheduler();
        }
        catch(NullPointerException e)
        {
            scheduler = createFallback(TaskScheduler.class);
        }
        return scheduler;
    }

    public static DisplayHelper getDisplayHelper()
    {
        DisplayHelper displayHelper;
        try
        {
            displayHelper = requireCoreComponents().getDisplayHelper();
        }
        catch(NullPointerException e)
        {
            displayHelper = createFallback(DisplayHelper.class);
        }
        return displayHelper;
    }

    public static LocationSettings getLocationSettings()
    {
        LocationSettings locationSettings;
        try
        {
            // Module-level getters skip CoreServices, so they need only a registered module and
            // not a non-null core services object.
            locationSettings = getModule().getLocationSettings();
        }
        catch(NullPointerException e)
        {
            locationSettings = createFallback(LocationSettings.class);
        }
        return locationSettings;
    }

    public static ConnectivityMonitor getConnectivityMonitor()
    {
        ConnectivityMonitor service;
        try
        {
            service = getModule().getConnectivityMonitor();
        }
        catch(NullPointerException e)
        {
            service = createFallback(ConnectivityMonitor.class);
        }
        return service;
    }

    public static WifiStateProvider getWifiStateProvider()
    {
        WifiStateProvider provider;
        try
        {
            provider = getModule().getWifiStateProvider();
        }
        catch(NullPointerException e)
        {
            provider = createFallback(WifiStateProvider.class);
        }
        return provider;
    }

    public static LocationProvider getLocationProvider()
    {
        LocationProvider provider;
        try
        {
            provider = getModule().getLocationProvider();
        }
        catch(NullPointerException e)
        {
            provider = createFallback(LocationProvider.class);
        }
        return provider;
    }

    public static GeofenceProvider getGeofenceProvider()
    {
        GeofenceProvider provider;
        try
        {
            provider = getModule().getGeofenceProvider();
        }
        catch(NullPointerException e)
        {
            provider = createFallback(GeofenceProvider.class);
        }
        return provider;
    }

    public static LocationTracker getLocationTracker()
    {
        LocationTracker tracker;
        try
        {
            tracker = getModule().getLocationTracker();
        }
        catch(NullPointerException e)
        {
            tracker = createFallback(LocationTracker.class);
        }
        return tracker;
    }

    public static PhoneStateProvider getPhoneStateProvider()
    {
        PhoneStateProvider provider;
        try
        {
            provider = getModule().getPhoneStateProvider();
        }
        catch(NullPointerException e)
        {
            provider = createFallback(PhoneStateProvider.class);
        }
        return provider;
    }

    private static LocationModule getModule()
    {
        // Returns whatever the registry holds for this key; callers rely on a null result turning
        // into NullPointerException at their next dereference.
        return ServiceRegistry.get("LA8RBAKDSD:PAGFMDLQE34");
    }

    /**
     * The throws clause only documents the exception that callers catch; as an unchecked exception
     * it needs no declaration.
     */
    private static CoreServices requireCoreComponents() throws NullPointerException
    {
        return getModule().getCoreComponents();
    }

    private static <T> T createFallback(Class<T> clazz)
    {
        // Builds a proxy of the requested interface through ProxyFactory, passing this class's tag
        // and an initialization message; each failed lookup creates a new proxy.
        return ProxyFactory.createFailingProxy(clazz, TAG, "The SDK must be initiated before calling this method.");
    }
}
