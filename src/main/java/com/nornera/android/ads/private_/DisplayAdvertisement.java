/*
 * Display ad model that adds an optional markup string to the base fields, parsing and writing it
 * after the shared keys. Its content type is display, and it never reports video.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.ConfigException;
import com.nornera.android.ads.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayAdvertisement extends Advertisement
{

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public String markup;

    public DisplayAdvertisement()
    {
        super();
    }

    public DisplayAdvertisement(@NonNull JSONObject json, String adType) throws ConfigException
    {
        super(json, adType);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws ConfigException
    {
        // Base keys are parsed first, so a failure there aborts before markup is read.
        super.parseFromJSON(json);

        try
        {
            if (json.has("markup"))
            {
                markup = json.getString("markup");
            }
        }
        catch(JSONException e)
        {
            // The new exception takes the JSONException's stack trace but not the JSONException
            // itself as its cause.
            ConfigException exception = new ConfigException("Invalid JSONMapping for Advertisement");
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject json = super.parseToJSON();

        try
        {
            if(markup != null)
            {
                json.put("markup", markup);
            }
        }
        catch (Exception e)
        {
            // Should never happen
        }

        return json;
    }

    @Override
    public String getContentType()
    {
        return "display";
    }

    @Override
    public boolean isVideo()
    {
        return false;
    }

    public String getMarkup()
    {
        return markup;
    }

    public boolean isMarkupValid()
    {
        // Delegates the check to StringUtils.isValid; markup is null when no markup key was
        // parsed.
        return StringUtils.isValid(markup);
    }
}
