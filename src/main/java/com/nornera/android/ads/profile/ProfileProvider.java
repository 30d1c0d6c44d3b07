/*
 * Each call builds a new DeviceProfile from the Build constants, the screen density, the telephony
 * service's SIM and network values, and the active network. A missing system service, an empty
 * value or the lack of a connected network leaves that part unset. Null fields and empty lists are
 * then left out when the profile is written to JSON.
 */
package com.nornera.android.ads.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nornera.android.core.util.Validator;

import java.util.List;

/**
 * Reads the device's profile as it is now.
 */
public final class ProfileProvider {

    /**
     * Has only static methods; no instance is made.
     */
    private ProfileProvider() {
    }

    public static DeviceProfile getProfile(Context context) {
        DeviceProfile profile = new DeviceProfile();
        profile.osVersion = Build.VERSION.SDK_INT;
        profile.manufacturer = Build.MANUFACTURER;
        profile.model = Build.MODEL;
        // DisplayMetrics.density is the scale over a 160 dpi baseline; for example, a 320 dpi
        // screen gives 2.0.
        profile.densityRatio = context.getResources().getDisplayMetrics().density;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, the four lists stay empty.
        if (telephony != null) {
            addIfSet(profile.simCountryIsoList, telephony.getSimCountryIso());
            addIfSet(profile.netCountryIsoList, telephony.getNetworkCountryIso());
            addIfSet(profile.simOperatorList, telephony.getSimOperator());
            addIfSet(profile.netOperatorList, telephony.getNetworkOperator());
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        // With no connected network, connection and mobileConnectionType stay null.
        if (network != null && network.isConnected()) {
            // Any connected type other than Wi-Fi, for example Ethernet, is reported as "mobile"
            // and also gets its subtype name.
            profile.connection = network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
            if (network.getType() != ConnectivityManager.TYPE_WIFI) {
                profile.mobileConnectionType = network.getSubtypeName();
            }
        }
        return profile;
    }

    /**
     * Adds the value only when Validator does not find it null or empty, so each list here gets at
     * most one entry.
     */
    private static void addIfSet(List<String> list, String value) {
        if (!Validator.isNullOrEmpty(value)) {
            list.add(value);
        }
    }
}
