/*
 * Checks whether Google Play Services can be used, and reads the advertising ID and
 * limit-ad-tracking flag from it. isAvailable runs the real check once and caches the answer in a
 * static field, and every other public query starts from that answer. The feature checks then add
 * a class probe through ReflectionUtils.classExists, so a missing optional library makes them
 * return false. Exceptions from the service calls are logged through DevLogger and turned into
 * false or null instead of being thrown.
 */
package com.nornera.android.core.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nornera.android.core.log.DevLogger;

public final class GooglePlayServicesUtils
{
  /**
   * Result code that isAvailable treats as available; any other code is logged as an error.
   */
  private static final int SUCCESS_CODE = 0;
  /**
   * Class names probed by reflection, so each check returns false when that part of the library is
   * absent.
   */
  private static final String GOOGLE_API_AVAILABILITY_CLASS = "com.google.android.gms.common.GoogleApiAvailability";
  private static final String ADVERTISING_ID_CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
  private static final String ACTIVITY_RECOGNITION_CLASS = "com.google.android.gms.location.ActivityRecognition";
  private static final String GEOFENCE_CLASS = "com.google.android.gms.location.Geofence";
  /**
   * Cached result of the first isAvailable call: null until then, afterwards true or false;
   * nothing in this class sets it back to null.
   */
  private static Boolean availability;

  /**
   * Check Google Play Services availability.
   *
   * @param context interface to global information about an application environment
   * @return true if google play services is available, false otherwise.
   */
  public static synchronized boolean isAvailable(Context context)
  {
    // Stays null unless the service was actually queried, which lets the finally block tell a
    // missing library or early failure apart from an error code returned by the service.
    Integer resultCode = null;

    if (availability == null)
    {
      try
      {
        // Set to false first, so any exit from the try, including an exception, leaves a non-null
        // cached answer and later calls skip the check.
        availability = false;

        Validator.notMainThread("GooglePlayServices isAvailable");

        if (ReflectionUtils.classExists(GOOGLE_API_AVAILABILITY_CLASS))
        {
          // The only path that can cache true: the class exists and the service reports
          // SUCCESS_CODE.
          resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
          availability = resultCode == SUCCESS_CODE;
        }


      } catch (Exception e)
      {
        availability = false;
      }
      finally
      {
        // Log why Google Play Services is unavailable
        if (!availability)
        {
          // A non-null code means the service answered with an error; null means the class was
          // absent or something threw before the query returned.
          if (resultCode != null)
          {
            String errorMessage = errorCodeToString(resultCode);
            DevLogger.w("GooglePlayServices access error." +
                        " GooglePlayServices isAvailable returned error code: " +
                        resultCode + " (" + errorMessage + ")");
          }
          else
          {
            DevLogger.w("GooglePlayServices access error." +
                        " Did you add the 'com.google.android.gms:play-services' dependency?");
          }
        }
      }

    }

    // Later calls come straight here, so the context passed to them is not used.
    return availability;
  }

  /**
   * Returns the client library's GOOGLE_PLAY_SERVICES_VERSION_CODE constant when the cached check
   * passed, and -1 otherwise.
   */
  public static int getVersionCode(Context context)
  {
    if (isAvailable(context))
    {
      return GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    } else
    {
      return -1;
    }
  }

  /**
   * The service must be usable and the advertising ID client class must also be present.
   */
  public static boolean isAdvertisingIdAvailable(Context context)
  {
    return isAvailable(context) &&
        ReflectionUtils.classExists(ADVERTISING_ID_CLIENT_CLASS);
  }

  /**
   * Fetch the unique advertising ID supplied by Google.
   *
   * @param context interface to global information about an application environment
   */
  public static synchronized String getAdvertisingId(Context context)
  {
    String id = null;
    if (isAdvertisingIdAvailable(context))
    {
      try
      {
        // The lookup is repeated on every call; a null info or any Exception leaves id null, and
        // an exception is also logged.
        AdvertisingIdClient.Info adInfo =
            AdvertisingIdClient.getAdvertisingIdInfo(context);
        if (adInfo != null)
        {
          id = adInfo.getId();
        }
      } catch (Exception ex)
      {
        DevLogger.w("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
      }
    }

    return id;
  }

  public static synchronized boolean isLimitAdTrackingEnabled(Context context)
  {
    // Stays false when the service or client is unavailable, the lookup throws, or the info is
    // null.
    boolean adLimitEnabled = false;

    if (isAdvertisingIdAvailable(context))
    {
      try
      {
        AdvertisingIdClient.Info adInfo =
            AdvertisingIdClient.getAdvertisingIdInfo(context);
        if (adInfo != null)
        {
          adLimitEnabled = adInfo.isLimitAdTrackingEnabled();
        }
      } catch (Exception ex)
      {
        DevLogger.w("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
      }
    }

    return adLimitEnabled;
  }

  /**
   * Same pattern as isAdvertisingIdAvailable, probing the activity recognition class here and the
   * geofence class below.
   */
  static boolean isActivityRecognitionAvailable(Context context)
  {
    return isAvailable(context) &&
        ReflectionUtils.classExists(ACTIVITY_RECOGNITION_CLASS);
  }

  public static boolean isGeofenceAvailable(Context context)
  {
    return isAvailable(context) &&
        ReflectionUtils.classExists(GEOFENCE_CLASS);
  }

  /**
   * Turns a ConnectionResult code into a readable label for the warning in isAvailable; any code
   * not listed gives "Unknown Code".
   */
  private static String errorCodeToString(int code)
  {
    switch (code)
    {
      case ConnectionResult.CANCELED:
        return "Canceled";
      case ConnectionResult.INTERNAL_ERROR:
        return "Internal Error";
      case ConnectionResult.NETWORK_ERROR:
        return "Network Error";
      case ConnectionResult.RESOLUTION_REQUIRED:
        return "Resolution Required";
      case ConnectionResult.SERVICE_DISABLED:
        return "Service Disabled";
      case ConnectionResult.SERVICE_INVALID:
        return "Service Invalid";
      case ConnectionResult.SERVICE_MISSING:
        return "Service Missing";
      case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
        return "Service Version Update Required";
      case ConnectionResult.SIGN_IN_REQUIRED:
        return "Sign in Required";
      case ConnectionResult.SIGN_IN_FAILED:
        return "Sign in Failed";
      case ConnectionResult.TIMEOUT:
        return "Timeout";
      case ConnectionResult.DEVELOPER_ERROR:
        return "Developer error";
      case ConnectionResult.INTERRUPTED:
        return "Interrupted";
      case ConnectionResult.INVALID_ACCOUNT:
        return "Invalid Account";
      case ConnectionResult.LICENSE_CHECK_FAILED:
        return "License check failed";
      case ConnectionResult.SERVICE_UPDATING:
        return "Service Updating";
      case ConnectionResult.API_UNAVAILABLE:
        return "API Unavailable";
      default:
        return "Unknown Code";
    }
  }
}
