/*
 * Notification ad model that adds a title, text, icon, image, an HTML link, markup and two alert
 * flags to the base fields. Parsing fills missing strings with null and missing flags with true,
 * and moves the image into the icon slot when no icon is given. Writing skips nulls, so a parsed
 * object writes back the same keys.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.ConfigException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdvertisement extends Advertisement
{

    // Title of the notification
    private String title;
    // Text of the notification
    private String description;
    // Notification icon
    private String iconUrl;
    // Notification image
    private String imageUrl;

    private boolean soundEnabled;
    private boolean vibrationEnabled;

    private String htmlUrl;
    private String markup;

    public NotificationAdvertisement(@NonNull JSONObject json) throws ConfigException
    {
        super(json, "notification");
    }

    @Override
    public void parseFromJSON(JSONObject json) throws ConfigException
    {
        super.parseFromJSON(json);
        // optString with a null fallback leaves these fields null, rather than an empty string,
        // when the key is absent.
        title = json.optString("title", null);
        description = json.optString("description", null);
        htmlUrl = json.optString("html_url", null);
        try
        {
            // A markup value that getString cannot read is ignored, which leaves markup unchanged
            // instead of failing the parse.
            if(json.has("markup"))
            {
                markup = json.getString("markup");
            }
        }
        catch(JSONException e)
        {
            // Nothing to add here
        }


        soundEnabled = json.optBoolean("sound_enabled", true);
        vibrationEnabled = json.optBoolean("vibration_enabled", true);
        iconUrl = json.optString("icon_url", null);
        imageUrl = json.optString("image_url", null);
        // Without an icon, the image is promoted to the icon: {image_url: a} ends with iconUrl a
        // and imageUrl null. When both are present, both are kept.
        if(iconUrl == null)
        {
            iconUrl = imageUrl;
            imageUrl = null;
        }
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject json = super.parseToJSON();
        try
        {
            // putOpt skips null values, so absent strings stay absent in the output.
            json.putOpt("title", title);
            json.putOpt("description", description);
            json.putOpt("icon_url", iconUrl);
            json.putOpt("image_url", imageUrl);
            json.putOpt("html_url", htmlUrl);

            if(markup != null)
            {
                json.put("markup", markup);
            }

            // The booleans are never null, so both flags are always written.
            json.putOpt("sound_enabled", soundEnabled);
            json.putOpt("vibration_enabled", vibrationEnabled);
        }
        catch(Exception e)
        {
            // Should never happen
        }
        return json;
    }

    @Override
    public String getContentType()
    {
        return "notification";
    }

    @Override
    public boolean isVideo()
    {
        return false;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getHtmlUrl()
    {
        return htmlUrl;
    }

    public String getMarkup()
    {
        return markup;
    }

    public boolean isSoundEnabled()
    {
        return soundEnabled;
    }

    public boolean isVibrationEnabled()
    {
        return vibrationEnabled;
    }

}
