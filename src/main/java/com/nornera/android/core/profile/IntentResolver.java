package com.nornera.android.core.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.util.GooglePlayServicesUtils;
import com.nornera.android.core.util.MiscUtils;

/**
 * The device's identifiers for ads.
 */
public final class IntentResolver {

    private static final String PREFS = "NorneRaIdentifiers";
    private static final String ILM_ID = "ilm_id";

    private IntentResolver() {
    }

    /** The Google advertising id, or null when Play services do not give one. */
    public static String getMadId(Context context) {
        return GooglePlayServicesUtils.getAdvertisingId(context);
    }

    /** The SDK's own id of this install, created on first use. */
    public static synchronized String getIlmId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(ILM_ID, null);
        if (id == null) {
            id = MiscUtils.generateUuid();
            prefs.edit().putString(ILM_ID, id).apply();
        }
        return id;
    }
}
