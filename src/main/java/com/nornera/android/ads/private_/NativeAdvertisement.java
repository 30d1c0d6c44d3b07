/*
 * Native ad model that extends the base fields with text, image and rating content, read from and
 * written to the same JSON keys. Construction from JSON fixes adType to native, while the
 * no-argument constructor parses nothing and leaves every reference field null. Every native field
 * is optional and is omitted from the output when null.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.private_.ConfigException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a native ad
 */
public class NativeAdvertisement extends Advertisement
{

    private String title;
    private String description;
    private String highlightText;
    private String iconUrl;
    private String callToAction;
    private String expirationText;
    /**
     * Boxed so that an absent rating stays null, distinct from 0, and is left out of parseToJSON's
     * output.
     */
    private Double rating;
    private String imageUrl;

    public NativeAdvertisement()
    {
        super();
    }

    /**
     * adType is fixed as native; no constructor here accepts a different type.
     */
    public NativeAdvertisement(@NonNull JSONObject json) throws ConfigException
    {
        super(json, "native");
    }

    @Override
    public void parseFromJSON(JSONObject json) throws ConfigException
    {
        // Base fields are parsed first, so a failure there propagates before any native field is
        // read.
        super.parseFromJSON(json);
        try
        {
            // Both checks are needed: has alone would accept an explicit JSON null, which
            // getString would turn into the text null instead of leaving the field unset. The same
            // guard is repeated for each string key below.
            if(json.has("title")
                && !json.isNull("title"))
            {
                title = json.getString("title");
            }

            if(json.has("description")
                    && !json.isNull("description"))
            {
                description = json.getString("description");
            }

            if(json.has("highlight_text")
                    && !json.isNull("highlight_text"))
            {
                highlightText = json.getString("highlight_text");
            }

            if(json.has("icon_url")
                    && !json.isNull("icon_url"))
            {
                iconUrl = json.getString("icon_url");
            }

            if(json.has("image_url")
                    && !json.isNull("image_url"))
            {
                imageUrl = json.getString("image_url");
            }

            if(json.has("call_to_action")
                    && !json.isNull("call_to_action"))
            {
                callToAction = json.getString("call_to_action");
            }

            if(json.has("expiration_text")
                    && !json.isNull("expiration_text"))
            {
                expirationText = json.getString("expiration_text");
            }

            // rating has no isNull guard, so a JSON null here makes getDouble throw and the whole
            // parse fails with ConfigException; a numeric string is accepted by getDouble.
            if(json.has("rating"))
            {
                rating = json.getDouble("rating");
            }
        }
        catch(JSONException e)
        {
            throw new ConfigException("Invalid JSONMapping for Advertisement", e);
        }
    }

    @Override
    public JSONObject parseToJSON()
    {
        // Starts from the base output and appends only the non-null native fields, matching the
        // optional keys that parseFromJSON reads.
        JSONObject json = super.parseToJSON();

        try
        {
            if(title != null)
            {
                json.put("title", title);
            }
            if(description != null)
            {
                json.put("description", description);
            }
            if(highlightText != null)
            {
                json.put("highlight_text", highlightText);
            }
            if(iconUrl != null)
            {
                json.put("icon_url", iconUrl);
            }
            if(imageUrl != null)
            {
                json.put("image_url", imageUrl);
            }
            if(callToAction != null)
            {
                json.put("call_to_action", callToAction);
            }
            if(expirationText != null)
            {
                json.put("expiration_text", expirationText);
            }
            if(rating != null)
            {
                json.put("rating", rating);
            }
        }
        catch(JSONException e)
        {
            // this isn't supposed to happen
        }

        return json;
    }

    @Override
    public String getContentType()
    {
        return "native";
    }

    @Override
    public boolean isVideo()
    {
        return false;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getHighlightText()
    {
        return highlightText;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getCallToAction()
    {
        return callToAction;
    }

    public String getExpirationText()
    {
        return expirationText;
    }

    public Double getRating()
    {
        return rating;
    }

}
