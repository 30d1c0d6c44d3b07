/*
 * Collects a snapshot of device, app, connectivity, permission, Play Services, Wi-Fi, GPS and
 * optional user-profile data, and writes it either into a JSONObject or into a map of Serializable
 * values. The static loaders fill this class's own fields from the Context, the package manager,
 * the Wi-Fi provider reached through LocationModuleLocator and the system LocationManager. The
 * other values it writes are fields declared in BaseProfile. The two populate methods share key
 * names but not every rule: the JSON path writes some values that the map path filters out, and it
 * merges the whole user profile where the map takes only demographics.
 */
package com.nornera.android.location.visits;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.private_.ConfigException;
import com.nornera.android.core.profile.BaseProfile;
import com.nornera.android.core.profile.UserProfile;
import com.nornera.android.core.util.GooglePlayServicesUtils;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationProfile extends BaseProfile
{
    private static final String TAG = com.nornera.android.core.log.LogTags.getTag(LocationProfile.class);

    /**
     * Null when there is no saved profile; both output paths then add no user data.
     */
    private UserProfile userProfile;
    /**
     * Every permission the app's manifest requests, filled by loadPermissions;
     * filterRuntimePermissions reads this list, so it has to be loaded first.
     */
    private List<String> permissions;
    private List<String> runtimePermissions;
    /**
     * playServicesInfo, wifiState and gpsState are dereferenced without null checks in both
     * populate methods, so their loaders must run before either method is called.
     */
    private PlayServicesInfo playServicesInfo;
    private WifiState wifiState;
    private GpsState gpsState;

    /**
     * Retains some information about the state of
     * Google Play Services.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static class PlayServicesInfo
    {
        /**
         * These fields are package-private so that the add methods can read them directly; version
         * holds whatever GooglePlayServicesUtils reports.
         */
        int version;
        boolean hasAds;
        boolean hasLocation;
        boolean hasServices;

        PlayServicesInfo(int version, boolean hasAds, boolean hasLocation, boolean hasServices)
        {
            this.version = version;
            this.hasAds = hasAds;
            this.hasLocation = hasLocation;
            this.hasServices = hasServices;
        }
    }

    /**
     * Retains some information about the state of
     * WiFi Radio.
     */
    public static class WifiState
    {
        // -1 = unknown, 0 = disabled, 1 = enabled
        private int state;

        private boolean backgroundScanEnabled;

        WifiState(int state, boolean backgroundScanEnabled)
        {
            this.state = state;
            this.backgroundScanEnabled = backgroundScanEnabled;
        }

        /**
         * Unknown is the only unavailable state, and loadWifiState produces it when the provider
         * reports location as off.
         */
        public boolean isAvailable()
        {
            return state != -1;
        }

        public boolean isEnabled()
        {
            return state == 1;
        }

        public boolean isBackgroundScanEnabled()
        {
            return backgroundScanEnabled;
        }
    }

    /**
     * Retains some information about the state of
     * GPS System.
     */
    public static class GpsState
    {
        private boolean gpsEnabled;
        private boolean networkEnabled;

        GpsState(boolean gpsEnabled, boolean networkEnabled)
        {
            this.gpsEnabled = gpsEnabled;
            this.networkEnabled = networkEnabled;
        }

        public boolean isGpsEnabled()
        {
            return gpsEnabled;
        }

        public boolean isNetworkEnabled()
        {
            return networkEnabled;
        }
    }

    /**
     * Writes keys in a fixed order, and because JSONObject.put replaces existing keys, any key in
     * the user profile's JSON overrides an earlier key of the same name. A JSONException stops the
     * sequence partway and is rethrown as ConfigException with the same message, so the object may
     * be left partly filled.
     */
    @Override
    public void populateJson(@NonNull JSONObject jsonObject) throws ConfigException
    {
        try
        {
            addTimezone(jsonObject);
            addTimestamp(jsonObject);
            addHour(jsonObject);
            addAppPackageName(jsonObject);
            addSdkInfo(jsonObject);
            addOsInfo(jsonObject);
            addDeviceInfo(jsonObject);
            addAdIds(jsonObject);
            addSimAndNetworkLists(jsonObject);
            addConnectionInfo(jsonObject);
            addPermissions(jsonObject);
            addRuntimePermissions(jsonObject);
            addPlayServicesInfo(jsonObject);
            addWifiState(jsonObject);
            addGpsState(jsonObject);
            addUserProfile(jsonObject);
        }
        catch(JSONException e)
        {
            throw new ConfigException(e.getMessage(), e);
        }
    }

    /**
     * Map counterpart of populateJson; it throws nothing checked and adds only selected
     * demographics instead of the full user-profile JSON.
     */
    @Override
    public void populateMap(@NonNull Map<String, Serializable> map)
    {
        addTimezone(map);
        addTimestamp(map);
        addHour(map);
        addAppPackageName(map);
        addSdkInfo(map);
        addOsInfo(map);
        addDeviceInfo(map);
        addAdIds(map);
        addSimAndNetworkLists(map);
        addConnectionInfo(map);
        addPermissions(map);
        addRuntimePermissions(map);
        addPlayServicesInfo(map);
        addWifiState(map);
        addGpsState(map);
        addDemographics(map);
    }

    // DEMOGRAPHICS

    private void addDemographics(Map<String, Serializable> map)
    {
        if (userProfile != null)
        {
            // The birthdate is written in its formatted form, and only when one is present.
            if (userProfile.getBirthdate() != null)
            {
                map.put("birthdate", userProfile.getFormattedBirthDate());
            }

            UserProfile.Gender gender = userProfile.getGender();
            // An UNDEFINED gender is treated like a missing one and left out.
            if (gender != null && gender != UserProfile.Gender.UNDEFINED)
            {
                map.put("gender", gender.getValue());
            }

            // Ages of zero or below count as unset; for example, min age 18 with max age 0 adds
            // only min_age.
            if (userProfile.getMinAge() > 0)
            {
                map.put("min_age", userProfile.getMinAge());
            }

            if (userProfile.getMaxAge() > 0)
            {
                map.put("max_age", userProfile.getMaxAge());
            }
        }
    }

    // USER PROFILE

    private void addUserProfile(JSONObject jsonObject) throws ConfigException, JSONException
    {
        if(userProfile != null)
        {
            // Copies every top-level key of the profile's own JSON into the output; nested values
            // are carried over as the same objects, not copies.
            JSONObject json = userProfile.parseToJSON();

            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); )
            {
                String key = iterator.next();
                jsonObject.put(key, json.get(key));
            }
        }
    }

    // TIMEZONE

    private void addTimezone(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("tz", timezone);
    }

    private void addTimezone(Map<String, Serializable> map)
    {
        map.put("tz", timezone);
    }

    // TIMESTAMP

    private void addTimestamp(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("ts", timestamp);
    }

    private void addTimestamp(Map<String, Serializable> map)
    {
        map.put("ts", timestamp);
    }

    // HOUR

    private void addHour(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("hour", hour);
    }

    private void addHour(Map<String, Serializable> map)
    {
        map.put("hour", hour);
    }


    // APP INFO

    public void addAppPackageName(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("app_package_name", appPackageName);
    }

    public void addAppPackageName(Map<String, Serializable> map)
    {
        map.put("app_package_name", appPackageName);
    }

    // SDK INFO

    public void addSdkInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("sdk_version", sdkVersion);
        jsonObject.put("sdk_code", sdkCode);
        // sdk_code and sdk_code_version both carry the value of sdkCode.
        jsonObject.put("sdk_code_version", sdkCode);
    }

    public void addSdkInfo(Map<String, Serializable> map)
    {
        map.put("sdk_version", sdkVersion);
        map.put("sdk_code", sdkCode);
        map.put("sdk_code_version", sdkCode);
    }

    // OS INFO

    public void addOsInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("os", os);
        jsonObject.put("os_version", osVersion);
    }

    public void addOsInfo(Map<String, Serializable> map)
    {
        map.put("os", os);
        // The map stores osVersion as a String via String.valueOf, whereas the JSON path puts the
        // raw value.
        map.put("os_version", String.valueOf(osVersion));
    }

    // DEVICE INFO

    public void addDeviceInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("model", model);
        jsonObject.put("manufacturer", manufacturer);
        jsonObject.put("device", device);
        jsonObject.put("density_ratio", densityRatio);
    }

    private void addDeviceInfo(Map<String, Serializable> map)
    {
        map.put("model", model);
        map.put("manufacturer", manufacturer);
        map.put("device", device);
        map.put("density_ratio", densityRatio);
    }

    // AD IDS

    public void addAdIds(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("mad_id", madId);
        // putOpt leaves a key out when its value is null, so google_aid and ad_tracking_enabled
        // may be absent; an empty googleAid string is still written here, unlike on the map path.
        jsonObject.putOpt("google_aid", googleAid);
        jsonObject.putOpt("ad_tracking_enabled", adTrackingEnabled);
        jsonObject.put("ilm_id", ilmId);
    }

    public void addAdIds(Map<String, Serializable> map)
    {
        map.put("mad_id", madId);

        // Skips both null and empty advertising ids, while ad_tracking_enabled below is put
        // unconditionally.
        if (!Validator.isNullOrEmpty(googleAid))
        {
            map.put("google_aid", googleAid);
        }

        map.put("ad_tracking_enabled", adTrackingEnabled);
        map.put("ilm_id", ilmId);
    }

    // SIM AND NETWORK LISTS

    private void addSimAndNetworkLists(JSONObject jsonObject) throws JSONException
    {
        if(!Validator.isNullOrEmpty(simCountryIsoList))
        {
            // Each list is added only when it is non-null and non-empty, wrapped as a JSONArray of
            // its elements.
            jsonObject.put("sim_country_iso_list", new JSONArray(simCountryIsoList));
        }

        if(!Validator.isNullOrEmpty(netCountryIsoList))
        {
            jsonObject.put("net_country_iso_list", new JSONArray(netCountryIsoList));
        }

        if(!Validator.isNullOrEmpty(simOperatorList))
        {
            jsonObject.put("sim_operator_list", new JSONArray(simOperatorList));
        }

        if(!Validator.isNullOrEmpty(netOperatorList))
        {
            jsonObject.put("net_operator_list", new JSONArray(netOperatorList));
        }
    }

    private void addSimAndNetworkLists(Map<String, Serializable> map)
    {
        if (!Validator.isNullOrEmpty(simCountryIsoList))
        {
            // Copied into an ArrayList because the map's values must be Serializable, which the
            // List interface is not; the copy also detaches the map entry from later changes to
            // the field.
            map.put("sim_country_iso_list", new ArrayList<>(simCountryIsoList));
        }

        if (!Validator.isNullOrEmpty(netCountryIsoList))
        {
            map.put("net_country_iso_list", new ArrayList<>(netCountryIsoList));
        }

        if (!Validator.isNullOrEmpty(simOperatorList))
        {
            map.put("sim_operator_list", new ArrayList<>(simOperatorList));
        }

        if (!Validator.isNullOrEmpty(netOperatorList))
        {
            map.put("net_operator_list", new ArrayList<>(netOperatorList));
        }
    }

    // CONNECTION INFO

    private void addConnectionInfo(JSONObject jsonObject) throws JSONException
    {
        // putOpt omits null values here, while the map path also omits empty strings.
        jsonObject.putOpt("con", connection);
        jsonObject.putOpt("mob_con_type", mobileConnectionType);
    }

    private void addConnectionInfo(Map<String, Serializable> map)
    {
        if (!Validator.isNullOrEmpty(connection))
        {
            map.put("con", connection);
        }

        if (!Validator.isNullOrEmpty(mobileConnectionType))
        {
            map.put("mob_con_type", mobileConnectionType);
        }
    }

    // PERMISSIONS

    private void addPermissions(JSONObject jsonObject) throws JSONException
    {
        if (!Validator.isNullOrEmpty(permissions))
        {
            jsonObject.put("permissions", new JSONArray(permissions));
        }
    }

    private void addPermissions(Map<String, Serializable> map)
    {
        if (!Validator.isNullOrEmpty(permissions))
        {
            map.put("permissions", new ArrayList<>(permissions));
        }
    }

    // PLAY SERVICES INFO

    private void addPlayServicesInfo(JSONObject jsonObject) throws JSONException
    {
        // Writes the four values captured by loadPlayServicesInfo, with no presence check, unlike
        // most sections.
        jsonObject.put("has_google_play_services", playServicesInfo.hasServices);
        jsonObject.put("has_google_play_ads", playServicesInfo.hasAds);
        jsonObject.put("has_google_play_location", playServicesInfo.hasLocation);
        jsonObject.put("google_play_services_version", playServicesInfo.version);
    }

    private void addPlayServicesInfo(Map<String, Serializable> map)
    {
        map.put("has_google_play_services", playServicesInfo.hasServices);
        map.put("has_google_play_ads", playServicesInfo.hasAds);
        map.put("has_google_play_location", playServicesInfo.hasLocation);
        map.put("google_play_services_version", playServicesInfo.version);
    }

    // RUNTIME PERMISSIONS

    private void addRuntimePermissions(JSONObject jsonObject) throws JSONException
    {
        if(!Validator.isNullOrEmpty(runtimePermissions))
        {
            jsonObject.put("runtime_permissions", new JSONArray(runtimePermissions));
        }
    }

    private void addRuntimePermissions(Map<String, Serializable> map)
    {
        if (!Validator.isNullOrEmpty(runtimePermissions))
        {
            map.put("runtime_permissions", new ArrayList<>(runtimePermissions));
        }
    }

    // WIFI STATE

    private void addWifiState(JSONObject jsonObject) throws JSONException
    {
        // Unlike the map path, this writes wifi_enabled even when the state is unknown, where
        // isEnabled reports false; for example, location off with Wi-Fi on gives wifi_enabled
        // false here.
        jsonObject.put("wifi_enabled", wifiState.isEnabled());
        jsonObject.put("wifi_background_scan_enabled", wifiState.isBackgroundScanEnabled());
    }

    private void addWifiState(Map<String, Serializable> map)
    {
        // Both Wi-Fi keys are left out when the state is unknown, including the background-scan
        // flag, which was read regardless of state.
        if(wifiState.isAvailable())
        {
            map.put("wifi_enabled", wifiState.isEnabled());
            map.put("wifi_background_scan_enabled", wifiState.isBackgroundScanEnabled());
        }
    }

    // GPS STATE

    private void addGpsState(JSONObject jsonObject) throws JSONException
    {
        // The GPS values are written unconditionally on both paths.
        jsonObject.put("gps_provider_enabled", gpsState.isGpsEnabled());
        jsonObject.put("network_provider_enabled", gpsState.isNetworkEnabled());
    }

    private void addGpsState(Map<String, Serializable> map)
    {
        map.put("gps_provider_enabled", gpsState.isGpsEnabled());
        map.put("network_provider_enabled", gpsState.isNetworkEnabled());
    }

    // LOADERS

    static void loadUserProfile(@NonNull Context context, LocationProfile profile)
    {
        // Replaces any earlier user profile with the saved one; a null result turns off user data
        // in both outputs.
        profile.userProfile = UserProfile.getSavedProfile(context);
    }

    /**
     * Retrieves and retains all permissions requested by this application.
     * @param context The {@link Context} to use.
     */
    static void loadPermissions(@NonNull Context context, LocationProfile profile)
    {
        // Appends to an existing list rather than replacing it, so calling this twice on one
        // profile lists each permission twice.
        if (profile.permissions == null)
        {
            profile.permissions = new ArrayList<>();
        }

        try
        {
            // A missing package or any runtime failure during the lookup is swallowed, leaving the
            // list empty or as it was.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the app requests no permissions, hence the check
            // below.
            String[] permissions = packageInfo.requestedPermissions;

            if (permissions != null)
            {
                Collections.addAll(profile.permissions, permissions);
            }
        }
        catch (PackageManager.NameNotFoundException | RuntimeException ignored) { }
    }

    /**
     * Retrieves all information about the status of
     * Google play services on this device.
     * @param context The {@link Context} to use.
     */
    static void loadPlayServicesInfo(@NonNull Context context, LocationProfile profile)
    {
        // The values are passed in the constructor's order (version, ads, location, services),
        // which differs from the order in which they are queried.
        boolean hasServices = GooglePlayServicesUtils.isAvailable(context);
        boolean hasAds = GooglePlayServicesUtils.isAdvertisingIdAvailable(context);
        boolean hasLocation = GooglePlayServicesUtils.isGeofenceAvailable(context);
        int version = GooglePlayServicesUtils.getVersionCode(context);
        profile.playServicesInfo = new PlayServicesInfo(version, hasAds, hasLocation, hasServices);
    }

    /**
     * Takes all permissions retained and check if
     * they have been granted.
     *
     * @param context The {@link Context} to use.
     */
    static void filterRuntimePermissions(Context context, LocationProfile profile)
    {
        // Always starts from a fresh list, so repeated calls do not accumulate; if permissions
        // were never loaded, the result is simply empty.
        profile.runtimePermissions = new ArrayList<>();

        if(profile.permissions != null)
        {
            for(String permission : profile.permissions)
            {
                // Keeps a requested permission only if Validator reports it enabled; for example,
                // requested [A, B] with only B enabled gives [B].
                if(Validator.isPermissionEnabled(context, permission))
                {
                    profile.runtimePermissions.add(permission);
                }
            }
        }
    }

    /**
     * Retrieves available Wifi state.
     */
    static void loadWifiState(LocationProfile profile)
    {
        // Goes through LocationModuleLocator, so before the module is registered this gets the
        // fallback proxy.
        WifiStateProvider wifiStateProvider = LocationModuleLocator.getWifiStateProvider();
        // The background-scan flag is read before, and independently of, the location check.
        boolean backgroundScanEnabled = wifiStateProvider.isScanAlwaysAvailable();
        int state = -1;

        // The state stays -1 (unknown) unless the provider reports location enabled; only then
        // does Wi-Fi on or off become 1 or 0.
        if(wifiStateProvider.isLocationEnabled())
        {
            state = wifiStateProvider.isWifiEnabled() ? 1 : 0;
        }

        profile.wifiState = new WifiState(state, backgroundScanEnabled);
    }

    /**
     * Retrieves if GPS system is available.
     * @param context The {@link Context} to use.
     */
    static void loadGpsState(Context context, LocationProfile profile)
    {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().
                getSystemService(Context.LOCATION_SERVICE);

        // Permissions are checked against CoreContext's context, while the LocationManager comes
        // from the given context's application context.
        boolean fineLocationPermission = Validator
                .isPermissionEnabled(CoreContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        boolean coarseLocationPermission = Validator
                .isPermissionEnabled(CoreContext.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        // GPS counts only with the fine permission, and because && short-circuits,
        // isProviderEnabled is not called without it.
        boolean gpsEnabled = fineLocationPermission && locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The network provider needs either the fine or the coarse permission; for example, coarse
        // only gives gpsEnabled false and networkEnabled equal to the network provider's state.
        boolean networkEnabled = (fineLocationPermission || coarseLocationPermission) && locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        profile.gpsState = new GpsState(gpsEnabled, networkEnabled);
    }
}
