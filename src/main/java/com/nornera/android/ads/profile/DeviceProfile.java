/*
 * ProfileProvider fills the package-private fields directly and returns the object. populateJson
 * then writes those values, the device's two ids and the app's package name into a request's JSON
 * object. Values that are null, and lists that are empty, are left out of the JSON rather than
 * sent as null or as an empty array. The getters return the same values, including the live lists.
 */
package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.core.profile.IntentResolver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts sent with ad requests and analytics events.
 */
public class DeviceProfile {

    /**
     * The fields have no setters; code in this package, such as ProfileProvider, assigns them
     * directly.
     */
    int osVersion;
    String manufacturer;
    String model;
    float densityRatio;
    /**
     * The four lists start empty rather than null, so ProfileProvider can add to them at once and
     * putList can call isEmpty without a null check.
     */
    List<String> simCountryIsoList = new ArrayList<>();
    List<String> netCountryIsoList = new ArrayList<>();
    List<String> simOperatorList = new ArrayList<>();
    List<String> netOperatorList = new ArrayList<>();
    String connection;
    String mobileConnectionType;

    /** Writes the device facts and the device's ids into the request JSON. */
    public void populateJson(Context context, JSONObject json) throws JSONException {
        json.put("os", "android");
        json.put("os_version", osVersion);
        // putOpt adds nothing when the value is null, so a missing manufacturer, model, connection
        // or mobile connection type leaves its key out.
        json.putOpt("manufacturer", manufacturer);
        json.putOpt("model", model);
        json.put("density_ratio", densityRatio);
        json.putOpt("con", connection);
        json.putOpt("mob_con_type", mobileConnectionType);
        // For example, with no SIM country read, simCountryIsoList stays empty and the JSON has no
        // sim_country_iso_list key.
        putList(json, "sim_country_iso_list", simCountryIsoList);
        putList(json, "net_country_iso_list", netCountryIsoList);
        putList(json, "sim_operator_list", simOperatorList);
        putList(json, "net_operator_list", netOperatorList);
        // mad_id goes through putOpt, so a null id leaves the key out instead of failing.
        json.putOpt("mad_id", IntentResolver.getMadId(context));
        json.put("ilm_id", IntentResolver.getIlmId(context));
        json.put("app_package_name", context.getPackageName());
    }

    /**
     * Writes the list as a JSON array only when it has at least one entry.
     */
    private static void putList(JSONObject json, String key, List<String> values) throws JSONException {
        if (!values.isEmpty()) {
            json.put(key, new JSONArray(values));
        }
    }

    public int getOsVersion() {
        return osVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public float getDensityRatio() {
        return densityRatio;
    }

    /**
     * The live list is returned, so anything added through it also appears in the next
     * populateJson.
     */
    public List<String> getSimCountryIsoList() {
        return simCountryIsoList;
    }

    public List<String> getNetCountryIsoList() {
        return netCountryIsoList;
    }

    public List<String> getSimOperatorList() {
        return simOperatorList;
    }

    public List<String> getNetOperatorList() {
        return netOperatorList;
    }

    public String getConnection() {
        return connection;
    }

    public String getMobileConnectionType() {
        return mobileConnectionType;
    }
}
