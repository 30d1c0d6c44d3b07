package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.private_.AdsComponents;
import com.nornera.android.ads.private_.AdsSdkConfig;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.ads.private_.CrashReportingFragment;
import com.nornera.android.core.CoreContext;
import com.nornera.android.core.Module;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.CoreServices;
import com.nornera.android.core.private_.DefaultCoreServices;

/**
 * The ads module and the error sources the ads services log under, in the shape of the core's
 * modules: each is valid until something invalidates it, and an error source is valid only while the
 * ads module is.
 */
public final class AdsErrorCodes {

    private static final String TAG = LogTags.getTag(AdsErrorCodes.class);

    /**
     * An error source; it is enabled while valid.
     */
    public static class ErrorType extends Module {

        ErrorType(String name) {
            super(name);
        }

        @Override
        public boolean isValid() {
            // ADS_MODULE checks only itself. Every other source also needs ADS_MODULE valid, so
            // invalidating the module disables all sources at once.
            return this == ADS_MODULE ? super.isValid() : super.isValid() && ADS_MODULE.isValid();
        }

        public boolean isEnabled() {
            return isValid();
        }

        /** Logs this error through the ads services' logger. */
        public void report() {
            // The exception only carries toString() into the log; it is never thrown.
            AdsServiceLocator.getLogger().log(TAG, new IllegalStateException(toString()), this);
        }
    }

    /**
     * The ads module: the first ad created starts it, which builds and registers the ads services.
     */
    public static final class AdsModule extends ErrorType {

        AdsModule(String name) {
            super(name);
        }

        /**
         * Builds the core and ads services and registers them, once; a failure leaves the module
         * invalid, so every ad fails with INTERNAL_ERROR.
         */
        public synchronized void initialize(Context context) {
            // Runs at most once. An active module is done, and an invalid one stays invalid, so a
            // failed start is not retried.
            if (isActive() || !isValid()) {
                return;
            }
            try {
                // Must come first: getContext then gives the application context the services are
                // built with.
                CoreContext.initialize(context);
                Context application = CoreContext.getContext();
                CoreServices core = DefaultCoreServices.register(new DefaultCoreServices.Builder()
                        .setContext(application)
                        .setFragmentFactory(CrashReportingFragment.createFragmentFactory())
                        .setConfig(new AdsSdkConfig(application).getCriticalErrorConfig()));
                AdsComponents components = new AdsComponents(application, new NorneRaOptions(), core);
                // Registered before setActive, so an active module always has its services.
                AdsServiceLocator.register(components);
                setActive();
            } catch (RuntimeException e) {
                // Only a RuntimeException is caught here. Invalidating the module also invalidates
                // every ErrorType.
                setInvalid();
                DevLogger.e("The ads SDK could not start: " + e);
            }
        }
    }

    public static final AdsModule ADS_MODULE = new AdsModule("Ads");

    public static final ErrorType GENERIC_ERROR = new ErrorType("Generic Error");
    public static final ErrorType INTERNAL_ERROR = new ErrorType("Internal Error");
    public static final ErrorType UNEXPECTED_ERROR = new ErrorType("Unexpected Error");
    public static final ErrorType REGISTRATION_FAILURE = new ErrorType("Registration Failure");
    public static final ErrorType CONFIG_ERROR = new ErrorType("Config Error");
    public static final ErrorType MISSING_ACTIVITY = new ErrorType("Missing Activity");

    private AdsErrorCodes() {
    }
}
