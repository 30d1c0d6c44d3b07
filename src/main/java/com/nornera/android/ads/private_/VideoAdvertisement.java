/*
 * Video ad model that adds the media URL, duration, skip time, pre-roll and post-roll markup, two
 * playback flags and two nested objects to the base fields. Parsing follows the base class and
 * reads each key only when it is present. The nested video_tracking_urls and video_banner objects
 * are handed to VideoTrackingUrls and NativeAdContent, and each is written back through its own
 * parseToJSON. isVideo is true here, unlike in the other subclasses shown.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.ConfigException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdvertisement extends Advertisement
{
    @VisibleForTesting
    public String videoUrl;
    /**
     * Boxed Integer, like timeToSkip below, so an absent key stays null and is omitted on output
     * rather than written as 0.
     */
    @VisibleForTesting
    public Integer videoDuration;

    @VisibleForTesting
    public String postRollMarkup;
    @VisibleForTesting
    public String preRollMarkup;

    @VisibleForTesting
    public Integer timeToSkip;

    private VideoTrackingUrls videoTrackingUrls;
    private NativeAdContent videoBanner;
    /**
     * Both flags default to false when their keys are absent, and parseToJSON always writes them.
     */
    private boolean autoplaySoundEnabled;
    private boolean stream;

    /**
     * adType is passed through, so this one class serves whatever ad type the caller names.
     */
    public VideoAdvertisement(@NonNull JSONObject json, String adType) throws ConfigException
    {
        super(json, adType);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws ConfigException
    {
        super.parseFromJSON(json);

        try
        {
            if (json.has("video_url"))
            {
                videoUrl = json.getString("video_url");
            }

            if (json.has("video_duration"))
            {
                // getInt also accepts a numeric string or a double and truncates a fractional
                // value, so 12.9 becomes 12.
                videoDuration = json.getInt("video_duration");
            }

            if (json.has("time_to_skip"))
            {
                this.timeToSkip = json.getInt("time_to_skip");
            }
            if (json.has("post_roll_markup"))
            {
                postRollMarkup = json.getString("post_roll_markup");
            }

            if (json.has("pre_roll_markup"))
            {
                preRollMarkup = json.getString("pre_roll_markup");
            }

            if(json.has("autoplay_sound_enabled"))
            {
                autoplaySoundEnabled = json.getBoolean("autoplay_sound_enabled");
            }

            if (json.has("stream"))
            {
                stream = json.getBoolean("stream");
            }

            // Only the nested object is handed to the constructor; a value that is not an object
            // makes getJSONObject throw, and the parse fails.
            if (json.has("video_tracking_urls"))
            {
                videoTrackingUrls = new VideoTrackingUrls(json.getJSONObject("video_tracking_urls"));
            }

            if (json.has("video_banner"))
            {
                videoBanner = new NativeAdContent(json.getJSONObject("video_banner"));
            }
        }
        catch(JSONException e)
        {
            // Rethrown without the JSONException as its cause; only its stack trace is copied, and
            // the message names VideoAd rather than Advertisement.
            ConfigException exception = new ConfigException("Invalid JSONMapping for VideoAd");
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
    }

    @Override
    public JSONObject parseToJSON()
    {
        // Starts from the base output; the catch below swallows any failure, including one from
        // the nested parseToJSON calls, leaving json with the keys put so far.
        JSONObject json = super.parseToJSON();
        try
        {
            if (videoUrl != null)
            {
                json.put("video_url", videoUrl);
            }

            if(videoDuration != null)
            {
                json.put("video_duration", videoDuration);
            }

            if(timeToSkip != null)
            {
                json.put("time_to_skip", timeToSkip);
            }

            if(postRollMarkup != null)
            {
                json.put("post_roll_markup", postRollMarkup);
            }

            if(preRollMarkup != null)
            {
                json.put("pre_roll_markup", preRollMarkup);
            }

            json.put("autoplay_sound_enabled", autoplaySoundEnabled);
            json.put("stream", stream);

            if(videoTrackingUrls != null)
            {
                json.put("video_tracking_urls", videoTrackingUrls.parseToJSON());
            }

            if(videoBanner != null)
            {
                json.put("video_banner", videoBanner.parseToJSON());
            }
        }
        catch (Exception e)
        {
            // Should never go here
        }
        return json;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public String getPostRollMarkup()
    {
        return postRollMarkup;
    }

    public String getPreRollMarkup()
    {
        return preRollMarkup;
    }

    public Integer getVideoDuration()
    {
        return videoDuration;
    }

    @Override
    public String getContentType()
    {
        return "video";
    }

    @Override
    public boolean isVideo()
    {
        return true;
    }

    public Integer getTimeToSkip()
    {
        return timeToSkip;
    }

    public VideoTrackingUrls getVideoTrackingUrls()
    {
        return videoTrackingUrls;
    }

    /**
     * Null when the JSON had no video_banner key.
     */
    @Nullable
    public NativeAdContent getVideoBanner()
    {
        return videoBanner;
    }

    public boolean isAutoplaySoundEnabled()
    {
        return autoplaySoundEnabled;
    }

    public boolean isStream()
    {
        return stream;
    }
}
