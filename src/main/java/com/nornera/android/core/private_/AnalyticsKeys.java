/*
 * Holds the string keys used to build and read JSON across the SDK, grouped into nested interfaces
 * by the payload they belong to. Interface fields are implicitly public, static and final, so
 * every entry is a String constant. AppModel and AuthModel pass these constants to
 * JsonModel.JsonField, so a value here is also the name a field is stored under, and changing it
 * means saved data written under the old key no longer matches. Several groups repeat the same
 * string as separate literals, while ErrorLogKeys points some entries straight at DeviceKeys.
 * Editing a value may or may not change its duplicates, depending on which form each one uses.
 */
package com.nornera.android.core.private_;

public interface AnalyticsKeys
{

  // The following marks a segment of json keys that are used through the sdk

  interface CredentialKeys
  {
    /**
     * AuthModel names its stored fields with these four constants, and parseResponse looks up
     * access_token and expires_in in the token response with the same constants. The stored name
     * and the response name are therefore always the same string.
     */
    public static final String appId = "app_id";
    public static final String appSecret = "app_secret";
    public static final String accessToken = "access_token";
    public static final String expiresIn = "expires_in";
  }

  /**
   * Holds the same value as CredentialKeys.appId and ErrorLogKeys.appId, but as its own literal.
   * AppModel stores its id under this key, so editing only one of the three makes them differ.
   */
  interface AppIdKeys
  {
    public static final String appId = "app_id";
  }

  interface ErrorKeys
  {
    public static final String errors = "errors";
  }

  interface EventKeys
  {
    /**
     * sdk_code_version is also declared separately in ErrorLogKeys and DeviceKeys.
     */
    public static final String sdkCodeVersion = "sdk_code_version";
    public static final String eventType = "event_type";
  }

  interface LocaleKeys
  {
    public static final String locale = "locale";
  }

  interface OsKeys
  {
    /**
     * android and os_version repeat DeviceKeys.android and DeviceKeys.osVersion as independent
     * literals, not references.
     */
    public static final String android = "android";
    public static final String osVersion = "os_version";
    public static final String value = "zbAsYg5vOUMV3SWbst7A";
  }

  interface RecordKeys
  {
    public static final String records = "records";
  }

  interface SessionKeys
  {
    public static final String sessionId = "session_id";
  }

  /**
   * Apart from the references to DeviceKeys, the keys here are plain literals. appId,
   * sdkCodeVersion and appPackageName repeat values from other groups without pointing at them, so
   * they do not follow changes made there.
   */
  interface ErrorLogKeys
  {
    public static final String type = "type";
    public static final String sdkErrorLog = "sdk_error_log";
    public static final String sdt = "sdt";
    public static final String deviceModel = "device_model";
    public static final String deviceManufacturer = "device_manufacturer";
    /**
     * osVersion, os, dev, madId, googleAid and ilmId point at DeviceKeys, so changing any of those
     * DeviceKeys values changes the error log key as well.
     */
    public static final String osVersion = DeviceKeys.osVersion;
    public static final String os = DeviceKeys.os;
    public static final String sdkCodeVersion = "sdk_code_version";
    public static final String dev = DeviceKeys.dev;
    public static final String appPackageName = "app_package_name";
    public static final String module = "module";
    public static final String senderName = "sender_name";
    /**
     * The only value in this group that is not lower snake case; it must be matched exactly,
     * including the hyphen and the capitals.
     */
    public static final String androidApi = "Android-API";
    public static final String tag = "tag";
    public static final String appId = "app_id";
    public static final String madId = DeviceKeys.madId;
    public static final String googleAid = DeviceKeys.googleAid;
    public static final String ilmId = DeviceKeys.ilmId;
    public static final String errorMsg = "error_msg";
    public static final String stacktrace = "stacktrace";
    public static final String timestamp = "timestamp";
  }

  interface DeviceKeys
  {
    public static final String hour = "hour";
    public static final String sdkVersion = "sdk_version";
    public static final String sdkCode = "sdk_code";
    public static final String sdkCodeVersion = "sdk_code_version";
    public static final String appPackageName = "app_package_name";
    public static final String os = "os";
    public static final String android = "android";
    public static final String osVersion = "os_version";
    public static final String model = "model";
    public static final String device = "device";
    public static final String simCountryIsoList = "sim_country_iso_list";
    public static final String netCountryIsoList = "net_country_iso_list";
    public static final String simOperatorList = "sim_operator_list";
    public static final String netOperatorList = "net_operator_list";
    public static final String con = "con";
    public static final String mobConType = "mob_con_type";
    public static final String manufacturer = "manufacturer";
    public static final String densityRatio = "density_ratio";
    public static final String madId = "mad_id";
    public static final String ilmId = "ilm_id";
    public static final String googleAid = "google_aid";
    public static final String adTrackingEnabled = "ad_tracking_enabled";
    public static final String dev = "dev";
    public static final String tz = "tz";
    public static final String ts = "ts";
  }

  interface UserProfileKeys
  {
    public static final String userProfile = "user_profile";
    public static final String ipn = "ipn";
  }

  interface DurationKeys
  {
    public static final String duration = "duration";
  }

  interface UploadTimeKeys
  {
    public static final String suTime = "su_time";
    /**
     * The constant name and its value differ: lastUploadTs is stored as lst_up_ts, so search by
     * the string when matching saved or sent data.
     */
    public static final String lastUploadTs = "lst_up_ts";
  }

  interface ConfigKeys
  {
    /**
     * The constant names mirror the abbreviated values, except sessionEvents, which maps to the
     * two-letter key se.
     */
    public static final String maxTransf3g = "max_transf_3g";
    public static final String ttInterval = "tt_interval";
    public static final String minSpaceReq = "min_space_req";
    public static final String maxMemSize = "max_mem_size";
    public static final String maxFileSize = "max_file_size";
    public static final String maxDbRows = "max_db_rows";
    public static final String enabled = "enabled";
    public static final String serverTs = "server_ts";
    public static final String sessionEvents = "se";
  }

  interface ViewKeys
  {
    public static final String adViewTime = "ad_view_time";
    public static final String videoTime = "video_time";
    public static final String viewRatio = "view_ratio";
  }

  interface ConnectionKeys
  {
    /**
     * timestamp here is the short ts, the same string as DeviceKeys.ts, whereas
     * ErrorLogKeys.timestamp uses the full word.
     */
    public static final String timestamp = "ts";
    public static final String serviceUrl = "service_url";
    public static final String requestDuration = "request_duration";
    public static final String requestBodySize = "request_body_size";
    public static final String responseBodySize = "response_body_size";
    public static final String connectionType = "connection_type";
    public static final String contentType = "content_type";
    public static final String connectionSubtype = "connection_subtype";
    public static final String requestError = "request_error";
    public static final String requestErrorMessage = "request_error_message";
    public static final String cached = "cached";

    public static final String noConnection = "no_connection";
    public static final String wifi = "wifi";
    public static final String mobile = "mobile";
    public static final String bluetooth = "bluetooth";


  }

  interface ImageKeys
  {
    public static final String width = "width";
    public static final String height = "height";
  }

  interface StorageKeys
  {
    public static final String operation = "operation";
    public static final String storageName = "storage_name";
    public static final String storageVersion = "storage_version";
    public static final String sizeBefore = "size_before";
    public static final String sizeAfter = "size_after";
    public static final String entriesBefore = "entries_before";
    public static final String entriesAfter = "entries_after";
    public static final String insert = "insert";
    public static final String trim = "trim";
    public static final String clean = "clean";
    public static final String dump = "dump";
    public static final String trimError = "trim_error";
  }

  interface UploadKeys
  {
    public static final String interUpload = "inter_upload";
    public static final String instPkgsEnabled = "inst_pkgs_enabled";
  }

  interface KeySetKeys
  {
    public static final String keySet = "key_set";
  }

  interface JobKeys
  {
    public static final String id = "id";
    public static final String backoff = "backoff";
    public static final String interval = "interval";
    public static final String maxDelay = "max_delay";
    public static final String minLatency = "min_latency";
    public static final String network = "network";
    public static final String charging = "charging";
    public static final String location = "location";
    public static final String jobClass = "job_class";
    public static final String nextAlarm = "next_alarm";
    public static final String numTries = "num_tries";
    public static final String status = "status";
    public static final String desc = "desc";
  }

  interface DemographicKeys
  {
    /**
     * Duplicates UserProfileKeys.userProfile as a separate literal.
     */
    public static final String userProfile = "user_profile";
    public static final String gender = "gender";
    public static final String birthdate = "birthdate";
    public static final String maxAge = "max_age";
    public static final String minAge = "min_age";
  }

}
