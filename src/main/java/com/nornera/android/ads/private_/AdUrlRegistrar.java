/*
 * Registers an ad's viewability URLs once each, keeping a per-URL state map so a URL already
 * registered or in flight is not sent again. At construction the map holds every URL as
 * UNREGISTERED. registerAll then starts a request for the primary viewability URL and for each
 * other URL, and the request callbacks move each entry to REGISTERED or FAILURE. Only the primary
 * URL drives impression tracking and the method's return value; the others just update their
 * state. A URL left in FAILURE is eligible again on the next registerAll call.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.core.AdsRequestApi;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.UnknownException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdUrlRegistrar
{
    private Advertisement ad;

    private AdTracker adTracker;

    private Logger logger;

    private AdsRequestApi requestApi;

    private static final String TAG = LogTags.getTag(AdUrlRegistrar.class);

    @VisibleForTesting
    Map<String, RegistrationState> registrationStates;

    public AdUrlRegistrar(@NonNull Advertisement ad)
    {
        this.ad = ad;
        this.logger = AdsServiceLocator.getLogger();
        this.adTracker = AdsServiceLocator.getAdTracker();
        this.requestApi = AdsServiceLocator.getQualityTracker();
        this.registrationStates = new HashMap<>();
        initStates();
    }

    private void initStates()
    {
        // The primary URL goes in unconditionally, even when it is null, while null entries of the
        // URL set are skipped.
        registrationStates.put(ad.getViewabilityUrl(),
                RegistrationState.UNREGISTERED);

        Set<String> viewabilityUrls = ad.getViewabilityUrls();
        if (viewabilityUrls != null && !viewabilityUrls.isEmpty())
        {
            for (String url : viewabilityUrls)
            {
                if (url != null)
                {
                    registrationStates.put(url, RegistrationState.UNREGISTERED);
                }
            }
        }
    }

    public boolean registerAll(Context context)
    {
        try
        {
            final String primaryUrl = ad.getViewabilityUrl();
            boolean registering = registerUrl(context, primaryUrl,
                    new ResultCallback<Void>()
                    {
                        @Override
                        public void onSuccess(Void result)
                        {
                            registrationStates.put(primaryUrl,
                                    RegistrationState.REGISTERED);
                            // The impression is stamped with the clock time at which the primary
                            // registration succeeds, not the time registerAll was called.
                            adTracker
                                    .trackImpression(
                                            ad, AdsServiceLocator.getClock()
                                                    .getCurrentTime());
                        }

                        @Override
                        public void onError(
                                CoreException exception)
                        {

                            // Only unexpected failures are logged; every failure is marked and
                            // reported to the tracker as an impression error.
                            if (exception instanceof UnknownException)
                            {
                                logger.logError(
                                        TAG,
                                        exception,
                                        AdsErrorCodes.REGISTRATION_FAILURE);
                            }
                            registrationStates
                                    .put(primaryUrl, RegistrationState.FAILURE);
                            adTracker.trackImpressionError(ad, exception);
                        }
                    });

            // all viewability urls need to be registered, but return value
            // of the method will be only of viewabilityUrl
            for (final String viewabilityUrl : registrationStates.keySet())
            {
                // The primary URL was handled above; excluding it here keeps it out of the loop
                // even if its state would let registerUrl send it again.
                if (!viewabilityUrl.equals(ad.getViewabilityUrl()))
                {
                    // Whether these requests start is ignored; a URL already REGISTERED or
                    // REGISTERING is left alone.
                    registerUrl(context, viewabilityUrl,
                            new ResultCallback<Void>()
                            {
                                @Override
                                public void onSuccess(Void result)
                                {
                                    registrationStates.put(viewabilityUrl,
                                            RegistrationState.REGISTERED);
                                }

                                @Override
                                public void onError(
                                        CoreException exception)
                                {
                                    registrationStates
                                            .put(viewabilityUrl, RegistrationState.FAILURE);

                                }
                            });
                }
            }
            // True only when a request for the primary URL started in this call, e.g. false on a
            // second call while the first is still REGISTERING.
            return registering;
        }
        catch (Throwable t)
        {
            // Any throw marks the primary URL as FAILURE, overwriting a REGISTERING state it may
            // already hold, so a later call retries it.
            registrationStates.put(ad.getViewabilityUrl(),
                    RegistrationState.FAILURE);
            logger.logError(TAG, t, AdsErrorCodes.REGISTRATION_FAILURE);
        }

        return false;
    }

    /***
     * This method tries to register the given url, checking its state and
     * registering it only if it is neither registered nor being registered.
     * The given callback is notified when the request is done.
     */
    private boolean registerUrl(Context context, String urlToRegister,
                                ResultCallback<Void> callback)
    {
        boolean startedRegistration = false;

        RegistrationState state =
                registrationStates.get(urlToRegister);
        // A null state (a URL unknown to the map), UNREGISTERED or FAILURE all start a request;
        // for example, a URL that failed once is sent again.
        if (state != RegistrationState.REGISTERED && state !=
                RegistrationState.REGISTERING)
        {
            // Marked REGISTERING before the request is issued, so a callback that runs during the
            // call still sets the final state after this line rather than being overwritten by it.
            registrationStates.put(urlToRegister,
                    RegistrationState.REGISTERING);
            requestApi.registerUrl(
                    urlToRegister,
                    callback);
            startedRegistration = true;
        }

        return startedRegistration;
    }
}
