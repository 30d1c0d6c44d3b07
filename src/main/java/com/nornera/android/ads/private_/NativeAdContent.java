/*
 * Holds the four text fields of a native ad. The constructor fills them from JSON through
 * JsonModel.parseFromJSON, which uses the JsonField annotations to map JSON keys to fields.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.ConfigException;
import com.nornera.android.core.private_.JsonModel;

import org.json.JSONObject;

/**
 * Contains required native ad contents.
 * This object must be created from the jsonmapping of the expected response.
 */
public class NativeAdContent extends JsonModel {

    @JsonModel.JsonField(name = "title", required = true)
    @VisibleForTesting
    public String title;

    @JsonModel.JsonField(name = "description", required = true)
    @VisibleForTesting
    public String description;

    @JsonModel.JsonField(name = "icon_url", required = true)
    @VisibleForTesting
    public String iconUrl;

    @JsonModel.JsonField(name = "call_to_action", required = true)
    @VisibleForTesting
    public String callToAction;

    /**
     * The constructor declares ConfigException and does not catch it, so a failed parse leaves the
     * caller without an object.
     */
    public NativeAdContent(JSONObject json) throws ConfigException
    {
        super.parseFromJSON(json);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
