/*
 * Starts the location SDK. It applies the options' logging flag, initializes the core context, and
 * registers the core services with a data controller for critical error logs. It then registers
 * the location module built on those services, and starts tracking only after the module is
 * registered.
 */
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.core.CoreConfig;
import com.nornera.android.core.CoreContext;
import com.nornera.android.core.private_.CoreEndpoints;
import com.nornera.android.core.private_.CoreServices;
import com.nornera.android.core.private_.DataControllerConfig;
import com.nornera.android.core.private_.DefaultCoreServices;
import com.nornera.android.location.visits.LocationExceptionHandler;
import com.nornera.android.location.visits.LocationModuleImpl;
import com.nornera.android.location.visits.LocationModuleLocator;

/**
 * The location SDK's start.
 */
public final class InLoco
{
    private InLoco() {}

    /**
     * Builds the location module on the core services and registers it; with location tracking
     * enabled in the options, starts tracking.
     */
    public static void init(Context context, InLocoOptions options)
    {
        CoreConfig.setLoggingEnabled(options.isLogEnabled());
        // Must run before getContext on the next line, which reads the context set here.
        CoreContext.initialize(context);
        Context application = CoreContext.getContext();
        // Critical-error logs go to the core's critical error endpoint and are kept in their own
        // database, at version 1.
        DataControllerConfig errorConfig = new DataControllerConfig();
        errorConfig.setService(CoreEndpoints.getCriticalErrorEndpoint());
        errorConfig.setDataControllerId("NorneRaLocationCriticalErrorLogs");
        errorConfig.setDatabaseName("NorneRaLocationCriticalError");
        errorConfig.setDatabaseVersion(1);
        CoreServices coreServices = DefaultCoreServices.register(new DefaultCoreServices.Builder()
                .setContext(application)
                .setFragmentFactory(LocationExceptionHandler.getFragmentFactory())
                .setConfig(errorConfig));
        // Registered first, because the tracker used below is fetched from the locator.
        LocationModuleLocator.registerModule(new LocationModuleImpl(application, options, coreServices));
        if (options.isLocationTrackingEnabled())
        {
            LocationModuleLocator.getLocationTracker().startTracking();
        }
    }
}
