/*
 * Holds the settings for one ad request and renders them into the JSON body with toJson. The
 * settings are the unit type, an optional AdType, the caller's AdRequest options and a timeout.
 * Every constructor chains to the five-argument one, which replaces a null AdRequest with a
 * default instance, so adRequest is never null after construction. toJson merges device profile
 * data, the user agent, the unit size for non-smart banners, request options and development
 * parameters. It wraps any JSONException in a ConfigException.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdsRuntime;
import com.nornera.android.ads.profile.DeviceProfile;
import com.nornera.android.ads.profile.ProfileProvider;
import com.nornera.android.core.profile.UserProfile;
import com.nornera.android.core.private_.ConfigException;
import com.nornera.android.core.private_.Internal;
import com.nornera.android.core.private_.LocaleUtils;
import com.nornera.android.core.private_.UserAgent;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParam
{

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public String adUnitType;

  @Internal
  private AdRequest adRequest;

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public AdType adType;

  private int timeout;
  private TimeUnit timeUnit;

  /**
   * Uses a default timeout of 7 seconds.
   */
  public AdRequestParam(AdType adType, @Nullable AdRequest adRequest)
  {
    this(adType, adRequest, 7, TimeUnit.SECONDS);
  }

  public AdRequestParam(AdType adType, @Nullable AdRequest adRequest, int timeout)
  {
    this(adType, adRequest, timeout, TimeUnit.SECONDS);
  }

  public AdRequestParam(@NonNull AdType adType, @Nullable AdRequest adRequest, int timeout, TimeUnit timeUnit)
  {
    this(adType.getAdUnitType(), adType, adRequest, timeout, timeUnit);
  }

  /**
   * Leaves adType null, so toJson never adds unit_size for requests built this way, even for
   * banners.
   */
  public AdRequestParam(String adUnitType, @Nullable AdRequest adRequest, int timeout)
  {
    this(adUnitType, null, adRequest, timeout, TimeUnit.SECONDS);
  }

  public AdRequestParam(@NonNull String adUnitType, @Nullable AdType adType, @Nullable AdRequest adRequest, int timeout,
                        TimeUnit timeUnit)
  {
    this.adUnitType = adUnitType;
    this.adType = adType;
    this.timeout = timeout;
    this.timeUnit = timeUnit;
    this.adRequest = (adRequest == null) ? new AdRequest() : adRequest;
  }

  public JSONObject toJson(Context context) throws ConfigException
  {
    try
    {
      JSONObject json = new JSONObject();

      DeviceProfile deviceProfile = ProfileProvider.getProfile(context);

      deviceProfile.populateJson(context, json);

      // user agent
      json.putOpt("user_agent", UserAgent.getUserAgent(context));

      // Adunit type
      json.put("ad_unit_type", adUnitType);

      // Only a banner unit type with a known, non-smart-banner AdType gets a fixed unit_size;
      // adUnitType must be non-null or equals throws.
      if (adUnitType.equals("banner") && adType != null
          && !adType.equals(AdType.SMART_BANNER))
      {
        /*
         put adsType size
         */
        json.put("unit_size", adType.getSize(context).parseToJSON());
      }

      if (adRequest != null)
      {

        // RequestAgent
        json.putOpt("mediation_request_agent", adRequest.getRequestAgent());

        //UserProfile

        UserProfile userProfile = adRequest.getUserProfile();
        // A valid profile on the request wins; otherwise the saved profile is used; if neither is
        // valid, user_profile is left out.
        if (userProfile != null && userProfile.isValid())
        {
          json.put("user_profile", userProfile.parseToJSON());
        }
        else
        {
          UserProfile savedUserProfile = UserProfile.getSavedProfile(context);
          if (savedUserProfile != null && savedUserProfile.isValid())
          {
            json.put("user_profile", savedUserProfile.parseToJSON());
          }
        }

        //Locale
        if (adRequest.getLocale() != null)
        {
          LocaleUtils.putLocale(adRequest.getLocale(), json);
        }

        //Mark as a child
        json.put("tagged_child", adRequest.getTaggedForChildren());

        //Native list config
        if (adRequest.isNativeListConfigEnabled())
        {
          // Added only when the flag is true, so a disabled flag leaves the key absent rather than
          // false.
          json.putOpt("native_list_config_enabled", adRequest.isNativeListConfigEnabled());
        }
      }

      //Development Params
      json.putOpt("development_params", buildDevelopmentParams(context));

      return json;
    }
    catch (JSONException e)
    {
      // Keeps the JSONException as the cause so the failing field can still be traced.
      throw new ConfigException("AdRequestParam json parser has failed", e);
    }
  }

  /**
   * The development flag comes from the runtime, but a test creative id overwrites it with false.
   * test_html is added only when non-empty.
   */
  private JSONObject buildDevelopmentParams(Context context) throws JSONException
  {
    JSONObject json = new JSONObject();

    json.putOpt("development", AdsRuntime.isDevelopmentMode(context));

    if (!Validator.isNullOrEmpty(adRequest.getTestHtml()))
    {
      json.put("test_html", adRequest.getTestHtml());
    }

    if (adRequest.getCreativeId() != null)
    {
      json.putOpt("test_creative_id", adRequest.getCreativeId());
      json.putOpt("development", false);
    }

    return json;
  }

  /**
   * Returns the int timeout widened to long; read it with getTimeUnit, for example 7 with SECONDS
   * by default.
   */
  public long getTimeout()
  {
    return timeout;
  }

  public String getAdUnitType()
  {
    return adUnitType;
  }

  public TimeUnit getTimeUnit()
  {
    return timeUnit;
  }

  @Nullable
  public String getAdUnitId()
  {
    return (adRequest != null) ? adRequest.getAdUnitId() : null;
  }
}
