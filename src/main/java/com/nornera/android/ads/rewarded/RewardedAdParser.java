/*
 * Turns an ad server response into rewarded ad content, accepting only video ads that come with
 * reward details. parseAdContent is the generic parser entry point and simply delegates to
 * parseRewardedAd.
 */
package com.nornera.android.ads.rewarded;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdContent;
import com.nornera.android.ads.core.AdContentParser;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.VideoAdvertisement;
import com.nornera.android.core.private_.ConfigException;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdParser implements AdContentParser {

    @Override
    public AdContent parseAdContent(Context context, @NonNull JSONObject responseJSON) throws JSONException, ConfigException, AdvertisementException {
        return parseRewardedAd(context, responseJSON);
    }

    public RewardedAdContent parseRewardedAd(Context context, @NonNull JSONObject responseJSON) throws ConfigException, AdvertisementException {

        VideoAdvertisement videoAdvertisement = null;
        RewardInfo rewardInfo = null;

        // The opt lookups return fallback values instead of throwing, so absent fields show up
        // through the checks below.
        String adContentTypeString = responseJSON.optString("ad_content_type");
        JSONObject adJSON = responseJSON.optJSONObject("ad");
        JSONObject rewardJSON = responseJSON.optJSONObject("reward");

        // With no ad object at all, no exception is raised and the content is built with a null
        // advertisement and a null reward.
        if (adJSON != null) {
            switch (adContentTypeString) {
                case "video":
                    videoAdvertisement = new VideoAdvertisement(adJSON, "rewarded");
                    // The video ad is validated before the reward object is checked.
                    AdValidator.validateVideoAd(context, videoAdvertisement);
                    if (rewardJSON == null) {
                        throw new AdvertisementException("Expected reward info was not received");
                    }

                    rewardInfo = new RewardInfo(rewardJSON);
                    break;
                default:
                    // Any ad_content_type other than video, including a missing one, is rejected
                    // here.
                    throw new AdvertisementException("Unsupported AdContentType received: " + adContentTypeString);
            }
        }

        return new RewardedAdContent(videoAdvertisement, rewardInfo);
    }
}
