package com.nornera.android.core.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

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

    /** Whether an activity on the device takes the intent. */
    public static boolean canResolve(Context context, Intent intent) {
        // Flags 0 do not restrict the query to MATCH_DEFAULT_ONLY, so activities without the
        // default category also count.
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Whether an activity on the device views the URL. */
    public static boolean canResolveUrl(Context context, String url) {
        return url != null && canResolve(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Whether the SDK's in-app browser can open the URL. */
    public static boolean canOpenInternally(Context context, String url) {
        return canLoadInWebView(context, url);
    }

    /** Only http and https pages load in the SDK's web views; other schemes go to an app. */
    public static boolean canLoadInWebView(Context context, String url) {
        // The check ignores case, so "HTTPS" passes. A URL without a scheme gives null and returns
        // false.
        String scheme = url != null ? Uri.parse(url).getScheme() : null;
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The Google advertising id, or null when Play services do not give one. */
    public static String getMadId(Context context) {
        return GooglePlayServicesUtils.getAdvertisingId(context);
    }

    /** The SDK's own id of this install, created on first use. */
    public static synchronized String getIlmId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(ILM_ID, null);
        // synchronized keeps two calls in this process from creating different ids. apply writes
        // in the background, but the new id can be read at once.
        if (id == null) {
            id = MiscUtils.generateUuid();
            prefs.edit().putString(ILM_ID, id).apply();
        }
        return id;
    }
}
