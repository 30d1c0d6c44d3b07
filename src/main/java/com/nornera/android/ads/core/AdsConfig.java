package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.core.private_.ConfigException;
import com.nornera.android.core.private_.JsonModel;

import org.json.JSONObject;

/**
 * Settings the ad server sends with an ad ("config" in the answer).
 */
public class AdsConfig extends JsonModel {

    /** Milliseconds between two ads of a view; 0 turns refresh off. */
    @JsonField(name = "refresh_interval")
    private long refreshInterval;

    /**
     * Empty settings: the refresh interval is 0, so refresh stays off.
     */
    public AdsConfig() {
    }

    /**
     * Bad settings surface as ConfigException.
     */
    public AdsConfig(JSONObject json) throws ConfigException {
        super(json);
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    /** The id the app is registered with for ads, or null when none was stored. */
    public static String getClientId(Context context) {
        // Read from the app model stored under AppInfoProvider's name.
        return AppInfoProvider.get(context).getAppId();
    }
}
