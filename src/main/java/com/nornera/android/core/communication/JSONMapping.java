/*
 * Central catalogue of the string names used as JSON keys, plus a few literal JSON values, grouped
 * by payload into nested interfaces. Every field declared in an interface is implicitly public,
 * static and final, and nested interfaces are implicitly public and static, so callers read them
 * as JSONMapping.Group.KEY_NAME without any instance. The same literal can appear in several
 * groups, such as "app_id", "os_version" or "ts", so changing one group's constant leaves the
 * copies in the other groups untouched.
 */
package com.nornera.android.core.communication;

public interface JSONMapping
{

  interface AuthenticationId
  {

    String KEY_CLIENT_ID = "app_id";

  }

  /**
   * Distinct from the AuthenticationToken type that Communication reads tokens from; both names
   * live in the same package, so refer to this one as JSONMapping.AuthenticationToken.
   */
  interface AuthenticationToken
  {

    String KEY_APP_ID = "app_id";
    String KEY_APP_SECRET = "app_secret";

    String KEY_TOKEN_KEY = "access_token";
    String KEY_TOKEN_EXPIRATION = "expires_in";
  }

  interface Configurable
  {

    String KEY_SELF_UPDATE_INTERVAL = "su_time";
    String KEY_LAST_UPDATING_TIMESTAMP = "lst_up_ts";

  }

  interface Device
  {

    /**
     * Literal value for the operating system field, not a key name; UserRequestParams declares the
     * same literal again as its own VALUE_OS.
     */
    String VALUE_OS = "android";

    String KEY_OS_VERSION = "os_version";
    String KEY_DEVICE_ID = "zbAsYg5vOUMV3SWbst7A";

  }

  interface UserRequestParams
  {

    String VALUE_OS = "android";

    String KEY_IN_LOCO_MEDIA_IDENTIFIER = "ilm_id";
    String KEY_AD_IDENTIFIER = "mad_id";
    String KEY_APP_PACKAGE_NAME = "app_package_name";
    String KEY_TIMESTAMP = "ts";
    String KEY_HOUR = "hour";
    String KEY_NETWORK_OPERATOR = "net_operator_list";
    String KEY_NETWORK_COUNTRY_ISO = "net_country_iso_list";
    String KEY_SIM_OPERATOR = "sim_operator_list";
    String KEY_SIM_COUNTRY_ISO = "sim_country_iso_list";
    String KEY_TIMEZONE = "tz";
    String KEY_OS = "os";
    String KEY_OS_VERSION = "os_version";
    String KEY_MANUFACTURER = "manufacturer";
    String KEY_MODEL = "model";
    String KEY_DEVICE = "device";
    String KEY_DENSITY_RATIO = "density_ratio";
    String KEY_CONNECTION_TYPE = "con";
    String KEY_MOBILE_CONNECTION_TYPE = "mob_con_type";
    String KEY_SDK_VERSION = "sdk_version";
    String KEY_SDK_VERSION_CODE = "sdk_code";
    String KEY_SDK_CODE_VERSION = "sdk_code_version";
    /**
     * The "dev" literal is also used by LogCentralLogs.KEY_DEVELOPMENT_REQUEST, so both payloads
     * share this wire name.
     */
    String KEY_DEVELOPMENT = "dev";
    String KEY_GOOGLE_AID = "google_aid";
    String KEY_AD_TRACKING_ENABLED = "ad_tracking_enabled";

  }

  interface BackToApplicationRequest
  {

    String KEY_DURATION_OUT_APP = "duration";

  }

  interface Error
  {

    String KEY_ERRORS = "errors";

  }

  interface LogCentralEvents
  {

    String KEY_ID = "session_id";

  }

  interface LogCentralAnalytics
  {

    String KEY_EVENT_TYPE = "event_type";
    String KEY_SDK_CODE_VERSION = "sdk_code_version";

  }

  interface LogCentralLogs
  {

    String KEY_APP_ID = "app_id";
    String KEY_DATE = "sdt";
    String KEY_OS_NAME = "os";
    String KEY_OS_VERSION = "os_version";
    String KEY_DEVELOPMENT_REQUEST = "dev";
    String KEY_DEVICE_MANUFACTURER = "device_manufacturer";
    String KEY_DEVICE_MODEL = "device_model";
    String KEY_IN_LOCO_MEDIA_ID = "ilm_id";
    String KEY_MAD_ID = "mad_id";
    String KEY_SDK_CODE_VERSION = "sdk_code_version";
    String KEY_APP_PACKAGE = "app_package_name";
    String KEY_GOOGLE_ID = "google_aid";


    String KEY_TYPE = "type";
    String KEY_SENDER_NAME = "sender_name";
    String KEY_TAG = "tag";
    String KEY_ERROR_MESSAGE = "error_msg";
    String KEY_ERROR_STACKTRACE = "stacktrace";
    String KEY_MODULE = "module";
    String KEY_TIMESTAMP = "timestamp";

    /**
     * Literal values rather than key names; by their names they pair with KEY_TYPE and
     * KEY_SENDER_NAME above.
     */
    String VALUE_TYPE = "sdk_error_log";
    String VALUE_SENDER_NAME = "Android-API";

  }

  interface DataControllerConfig
  {

    String KEY_MAX_DATABASE_ROWS = "max_db_rows";
    String KEY_MAX_MEMORY_SIZE = "max_mem_size";
    String KEY_MAX_FILE_SIZE = "max_file_size";
    String KEY_LIMIT_WWAN_SIZE = "max_transf_3g";
    String KEY_ENABLED = "enabled";
    String KEY_MINIMUM_FREE_SPACE_REQUIRED = "min_space_req";
    String KEY_TENTATIVE_TRANSMISSIONS_INTERVAL = "tt_interval";

  }

  interface ViewabilityConfig
  {

    String KEY_VIDEO_TIME = "video_time";
    String KEY_AD_VIEW_TIME = "ad_view_time";
    String KEY_VIEW_RATIO = "view_ratio";

  }

  interface UserApplicationsEvent
  {

    String VALUE_EVENT_TYPE_USER_APPLICATIONS = "user_profile";

    String KEY_INSTALLED_PACKAGE_NAMES = "ipn";

  }

  interface UserApplicationsConfig
  {
    String KEY_INTERVAL_BETWEEN_EACH_UPLOAD = "inter_upload";
    String KEY_INSTALLED_APPS_UPLOAD_ENABLED = "inst_pkgs_enabled";
  }


  /**
   * Keys line up one-to-one with what the RequestOverview class exposes: timestamp, duration,
   * request and response body sizes, the query-stripped URL, the error flag and the error message.
   * This interface shares its name and package with that class, so use the qualified
   * JSONMapping.RequestOverview.
   */
  interface RequestOverview
  {

    String KEY_TIMESTAMP = "ts";
    String KEY_REQUEST_DURATION = "request_duration";
    String KEY_REQUEST_BODY_SIZE = "request_body_size";
    String KEY_SERVICE_URL = "service_url";
    String KEY_RESPONSE_BODY_SIZE = "response_body_size";
    String KEY_REQUEST_ERROR = "request_error";
    String KEY_REQUEST_ERROR_MESSAGE = "request_error_message";

  }

  interface JSONProcessor
  {

    String KEY_RECORDS = "records";

  }

  /**
   * Keys describing one scheduled job: identity and class, timing limits (interval, minimum
   * latency, maximum delay), retry state (status, backoff, number of tries, next alarm) and
   * required device conditions (network, charging, location).
   */
  interface Job
  {

    String KEY_ID = "id";
    String KEY_JOB_CLASS = "job_class";
    String KEY_DESCRIPTION = "desc";
    String KEY_INTERVAL = "interval";
    String KEY_MIN_LATENCY = "min_latency";
    String KEY_MAX_EXECUTION_DELAY = "max_delay";
    String KEY_STATUS = "status";
    String KEY_BACKOFF = "backoff";
    String KEY_NUM_TRIES = "num_tries";
    String KEY_NEXT_ALARM = "next_alarm";
    String KEY_NETWORK_TYPE = "network";
    String KEY_CHARGING = "charging";
    String KEY_LOCATION = "location";

  }

  interface JobScheduler
  {

    String KEY_SET = "key_set";

  }

  interface Size
  {

    String KEY_WIDTH = "width";
    String KEY_HEIGHT = "height";

  }

  /**
   * The four VALUE_ constants are literal operation names; the KEY_ constants record entry counts
   * and sizes before and after an operation, together with the storage's name and version.
   */
  interface StorageOperation
  {

    String VALUE_CLEAN = "clean";
    String VALUE_DUMP = "dump";
    String VALUE_TRIM = "trim";
    String VALUE_INSERT = "insert";

    String KEY_ENTRIES_BEFORE = "entries_before";
    String KEY_ENTRIES_AFTER = "entries_after";
    String KEY_SIZE_BEFORE = "size_before";
    String KEY_SIZE_AFTER = "size_after";
    String KEY_OPERATION = "operation";
    String KEY_STORAGE_NAME = "storage_name";
    String KEY_STORAGE_VERSION = "storage_version";

  }

  interface Locale
  {

    String KEY_OBJECT = "locale";

  }

}
