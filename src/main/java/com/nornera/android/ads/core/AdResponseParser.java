/*
 * Turns the ad server's JSON answer into an AdResponse. The "ad" object is dispatched on its
 * content type to the matching Advertisement class and that class's validator, then the optional
 * "config" object is read into AdsConfig. Failures reach the caller as the declared exceptions,
 * and no AdResponse is returned.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.private_.NativeAdvertisement;
import com.nornera.android.ads.private_.NotificationAdvertisement;
import com.nornera.android.ads.private_.VideoAdvertisement;
import com.nornera.android.core.private_.ConfigException;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad server's answer {"ad": {...}, "config": {...}}: the ad becomes the Advertisement of
 * its "content_type" and must pass that kind's validation.
 */
public class AdResponseParser {

    public AdResponse parse(Context context, JSONObject json)
            throws JSONException, ConfigException, AdvertisementException {
        JSONObject adJson = json.getJSONObject("ad");
        // An absent "ad_unit_type" gives null; only the display and video ads receive it.
        String adUnitType = adJson.optString("ad_unit_type", null);
        // Unlike the unit type, a missing content type throws JSONException before any ad is
        // built.
        String contentType = adJson.getString("content_type");
        Advertisement ad;
        if ("display".equals(contentType)) {
            DisplayAdvertisement display = new DisplayAdvertisement(adJson, adUnitType);
            AdValidator.validateDisplayAd(display);
            ad = display;
        } else if ("native".equals(contentType)) {
            NativeAdvertisement nativeAd = new NativeAdvertisement(adJson);
            AdValidator.validateNativeAd(nativeAd);
            ad = nativeAd;
        } else if ("notification".equals(contentType)) {
            NotificationAdvertisement notification = new NotificationAdvertisement(adJson);
            AdValidator.validateNotificationAd(notification);
            ad = notification;
        } else if ("video".equals(contentType)) {
            VideoAdvertisement video = new VideoAdvertisement(adJson, adUnitType);
            // Only video validation uses the Context; the other kinds are checked from the ad
            // alone.
            AdValidator.validateVideoAd(context, video);
            ad = video;
        } else {
            throw new AdvertisementException("Unknown ad content type: " + contentType);
        }
        // The config is read only after the ad passed validation, so an invalid ad fails before
        // its config is parsed. An answer without "config" yields a null config.
        AdsConfig config = json.has("config") ? new AdsConfig(json.getJSONObject("config")) : null;
        return new AdResponse(ad, config);
    }
}
