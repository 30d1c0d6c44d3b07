/*
 * Fetches, parses and stores the ads SDK config through a TransmissionManager. This handler is
 * passed to the manager at construction and again on each start, and it supplies the request
 * pieces: createPayload builds the body, handleResponse parses the reply into the AdsSdkConfig
 * store, and handleError logs failures and reports them. After a successful parse, the analytics
 * part of the config sets the Clock's server time and turns request signing on or off, and then
 * the store is saved. The getters read the viewability and analytics settings from the same store.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.core.AppInfoProvider;
import com.nornera.android.core.profile.UserProfile;
import com.nornera.android.ads.profile.UserProfileProvider;
import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigException;
import com.nornera.android.core.private_.ControllerConfig;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.private_.DataControllerConfig;
import com.nornera.android.core.private_.ErrorResponseParser;
import com.nornera.android.core.private_.NetworkRequestInfo;
import com.nornera.android.core.private_.Payload;
import com.nornera.android.core.private_.RequestSigner;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.TransmissionManager;
import com.nornera.android.core.private_.UnknownException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfigHandler implements AdsConfigProvider {
    private static final String TAG = LogTags.getTag("TimeProvider");

    final AdsSdkConfig configStore;
    TransmissionManager transmissionManager;

    private Clock clock;
    private RequestSigner requestSigner;
    private Logger logger;

    public AdsConfigHandler(Context context, Logger logger, Clock clock,
            RequestSigner requestSigner) {
        // CoreContext is initialized first because the store and the transmission manager both
        // take CoreContext.getContext() rather than the given context.
        CoreContext.initialize(context);
        configStore = new AdsSdkConfig(CoreContext.getContext());
        transmissionManager = new TransmissionManager(CoreContext.getContext(), new ErrorResponseParser(), this);
        this.logger = logger;
        this.clock = clock;
        this.requestSigner = requestSigner;
    }

    @Override
    public boolean requestConfig(@Nullable ResultCallback<ControllerConfig> listener)
    {
        // The listener may be null; each method below checks it before use.
        return transmissionManager.start(CoreContext.getContext(), CONFIG_REQUEST, this, listener);
    }

    @Override
    public Payload createPayload(Context context,
            ResultCallback<ControllerConfig> listener) {
        // A null app id leaves out the app_id key, and the profile's fields are written into the
        // same object either way.
        String appId = AppInfoProvider.get(context).getAppId();
        JSONObject payloadJson = new JSONObject();
        UserProfile profile = UserProfileProvider.getProfile(context);

        try {
            if(appId != null) {
                payloadJson.putOpt("app_id", appId);
            }
            profile.writeTo(payloadJson);
        } catch (JSONException | ConfigException e) {
            // A JSON or config failure is reported to the listener, when one was given, and null
            // is returned, so no request body is built.
            if (listener != null) {
                listener.onError(new CoreException(e.getMessage()));
            }
            return null;
        }

        // getBytes() encodes the JSON text with the platform default charset.
        return new Payload(payloadJson.toString().getBytes(), 1);
    }

    @Override
    public void handleResponse(Context context, byte[] response,
            ResultCallback<ControllerConfig> listener) {
        try {
            // The response is decoded with the default charset. A malformed body or a failed
            // config parse goes to handleError before save is reached, so nothing is saved and no
            // timestamp is stored.
            JSONObject json = new JSONObject(new String(response));
            configStore.parseFromJSON(json);
            // The update time comes from System.currentTimeMillis rather than the injected Clock.
            configStore.lastUpdateTimestamp = System.currentTimeMillis();
            // The server time and request signing are applied before saving, so they follow the
            // newly parsed analytics config.
            applyServerTime();
            applyRequestSigning();
            configStore.save(context);
            if (listener != null) {
                listener.onSuccess(configStore);
            }
        } catch (JSONException | ConfigException e) {
            handleError(e, listener);
        }
    }

    @Override
    public void handleError(Throwable exception, ResultCallback<ControllerConfig> listener)
    {
        // Every error is logged as a config error whether or not a listener is present; the
        // listener receives it wrapped in an UnknownException.
        logger.logError(TAG, exception, AdsErrorCodes.CONFIG_ERROR, false);
        if (listener != null)
        {
            listener.onError(new UnknownException(exception));
        }
    }

    @Override
    public String getKeyPrefix() {
        return "AdsConfigHandler";
    }

    @Override
    @VisibleForTesting
    public void reset() {
        transmissionManager.stop();
        configStore.clear(CoreContext.getContext());
    }

    @Override
    public ViewabilityConfig getViewabilityConfig() {
        return configStore.getViewabilityConfig();
    }

    @Override
    public DataControllerConfig getAnalyticsConfig() {
        return configStore.getAnalyticsConfig();
    }

    /**
     * Left empty, so this handler takes no action for individual performed requests.
     */
    @Override
    public void onRequestPerformed(Context context, NetworkRequestInfo requestInfo) {
    }

    /**
     * Without an analytics config this does nothing, and the clock keeps its previous server time.
     */
    private void applyServerTime()
    {
        DataControllerConfig controllerConfig = configStore.getAnalyticsConfig();
        if (controllerConfig != null) {
            long currentServerTime = controllerConfig.getServerTimestamp();
            clock.setServerTime(currentServerTime);
        }
    }

    /**
     * Without an analytics config, request signing keeps its current setting.
     */
    private void applyRequestSigning() {
        DataControllerConfig controllerConfig = configStore.getAnalyticsConfig();
        if (controllerConfig != null) {
            requestSigner.setEnabled(controllerConfig.isRequestSigningEnabled());
        }
    }
}
