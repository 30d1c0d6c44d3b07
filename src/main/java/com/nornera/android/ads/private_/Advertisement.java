/*
 * Base ad model that reads its common fields from a server JSON object and writes them back under
 * the same keys; subclasses add their own keys by overriding parseFromJSON and parseToJSON and
 * calling the super version first. The protected constructor records adType and then runs the
 * overridable parseFromJSON, so subclass parsing happens inside this constructor, before the
 * subclass constructor body and its field initializers. The reader leaves fields untouched for
 * absent keys, and the writer omits nulls and flags that are at their parse-time defaults. Lookup
 * helpers expose the click-destination and deeplink maps either by key or by their first entry in
 * hash order.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.ConfigException;
import com.nornera.android.core.private_.JsonMapper;
import com.nornera.android.core.private_.Jsonable;
import com.nornera.android.core.private_.Size;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Advertisement implements Jsonable, Serializable
{

    private String adType;
    private String campaignId;
    private String creativeId;
    private String adRequestId;
    private long timeStamp;
    private String clickUrl;
    private String viewabilityUrl;
    /**
     * Kept as a HashSet, so duplicate URLs in the JSON array collapse into one entry and their
     * order is lost.
     */
    private Set<String> viewabilityUrls;
    private Set<String> pageViewUrls;
    private String backToApplicationUrl;
    private boolean useExternalBrowser;
    private boolean overviewMode;
    @VisibleForTesting
    public Size size;
    // -- Responsive --
    private boolean responsive;
    /**
     * Holds only 0, 1 or 2 after parsing; see the switch in parseFromJSON.
     */
    private int orientation;
    private HashMap<String, String> clickDestinationUrls;
    private HashMap<String, String> deeplinkUrls;

    public Advertisement()
    {
    }

    /**
     * Because parseFromJSON is overridden, any subclass field it assigns must not carry a field
     * initializer: initializers run after this super constructor returns and would overwrite the
     * parsed values. adType is set first and is never read from the JSON.
     */
    protected Advertisement(@NonNull JSONObject json, String adType) throws ConfigException
    {
        this.adType = adType;
        parseFromJSON(json);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws ConfigException
    {

        try
        {
            // Each key is read only when present, so a missing key keeps the field's current value
            // (null or the primitive default on a new object). A present key with the wrong type
            // makes the getter throw JSONException, which is rethrown below as ConfigException.
            if(json.has("campaign_id"))
            {
                campaignId = json.getString("campaign_id");
            }

            if(json.has("creative_id"))
            {
                creativeId = json.getString("creative_id");
            }

            if(json.has("size"))
            {
                size = new Size(json.getJSONObject("size"));
            }

            // -- Responsive --
            if(json.has("responsive"))
            {
                responsive = json.getBoolean("responsive");
            }

            if(json.has("orientation"))
            {
                // Any value other than 1 or 2 collapses to 0, so an orientation of 5 is stored as
                // 0; an absent key also leaves 0 on a new object.
                switch(json.getInt("orientation"))
                {
                    case 1:
                        orientation = 1;
                        break;
                    case 2:
                        orientation = 2;
                        break;
                    default:
                        orientation = 0;
                }
            }

            if(json.has("click_destination_urls"))
            {
                clickDestinationUrls = JsonMapper.jsonToStringMap(json.getJSONObject("click_destination_urls"));
            }

            if(json.has("deeplink_urls"))
            {
                deeplinkUrls = JsonMapper.jsonToStringMap(json.getJSONObject("deeplink_urls"));
            }

            if(json.has("viewability_url"))
            {
                viewabilityUrl = json.getString("viewability_url");
            }

            if(json.has("viewability_urls"))
            {
                // A new set replaces any earlier one rather than adding to it.
                viewabilityUrls = new HashSet<>();
                JSONArray jArray = json.getJSONArray("viewability_urls");

                for (int i = 0; i < jArray.length(); i++)
                {
                    viewabilityUrls.add(jArray.getString(i));
                }
            }

            if(json.has("page_view_urls"))
            {
                pageViewUrls = new HashSet<>();
                JSONArray jArray = json.getJSONArray("page_view_urls");

                for (int i = 0; i < jArray.length(); i++)
                {
                    pageViewUrls.add(jArray.getString(i));
                }
            }

            if(json.has("click_url"))
            {
                clickUrl = json.getString("click_url");
            }

            if(json.has("back_to_application_url"))
            {
                backToApplicationUrl = json.getString("back_to_application_url");
            }

            // Unlike the keys above, these three are assigned on every parse: a missing
            // use_external_browser becomes true, a missing overview_mode becomes false, and a
            // missing ad_request_id becomes null.
            useExternalBrowser = json.optBoolean("use_external_browser", true);
            overviewMode = json.optBoolean("overview_mode", false);
            adRequestId = json.optString("ad_request_id", null);
        }
        catch(JSONException e)
        {
            // The JSONException is kept as the cause.
            throw new ConfigException("Invalid JSONMapping for Advertisement", e);
        }
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject json = new JSONObject();

        // If a step fails partway through, the catch below swallows the exception, and json keeps
        // only the keys put before it.
        try
        {
            if(campaignId != null)
            {
                json.put("campaign_id", campaignId);
            }

            if(creativeId != null)
            {
                json.put("creative_id", creativeId);
            }

            if(size != null)
            {
                // Size goes in as a nested JSONObject, the form parseFromJSON reads.
                json.put("size", size.parseToJSON());
            }

            // Written unconditionally, so the output always carries these two keys even when they
            // hold their defaults.
            json.put("responsive", responsive);
            json.put("orientation", orientation);

            if(clickDestinationUrls != null)
            {
                json.put("click_destination_urls", new JSONObject(clickDestinationUrls));
            }

            if(deeplinkUrls != null)
            {
                json.put("deeplink_urls", new JSONObject(deeplinkUrls));
            }

            if(viewabilityUrl != null)
            {
                json.put("viewability_url", viewabilityUrl);
            }

            // An empty set is treated like null and omitted, so parsing the output back yields
            // null rather than an empty set.
            if(viewabilityUrls != null && !viewabilityUrls.isEmpty())
            {
                JSONArray array = new JSONArray();
                for (String url : viewabilityUrls)
                {
                    array.put(url);
                }

                json.put("viewability_urls", array);
            }

            if(pageViewUrls != null && !pageViewUrls.isEmpty())
            {
                JSONArray array = new JSONArray();
                for (String url : pageViewUrls)
                {
                    array.put(url);
                }

                json.put("page_view_urls", array);
            }

            if(clickUrl != null)
            {
                json.put("click_url", clickUrl);
            }

            if(backToApplicationUrl != null)
            {
                json.put("back_to_application_url", backToApplicationUrl);
            }

            // Only the non-default value is written; parseFromJSON's optBoolean fallbacks (true
            // for use_external_browser, false for overview_mode) restore the omitted case.
            if(!useExternalBrowser)
            {
                json.put("use_external_browser", useExternalBrowser);
            }

            if(overviewMode)
            {
                json.put("overview_mode", overviewMode);
            }

            if(adRequestId != null)
            {
                json.put("ad_request_id", adRequestId);
            }
        }
        catch (JSONException | ConfigException e)
        {
            // Should never happen
        }

        // The returned object carries neither adType nor timeStamp; these come only from the
        // constructor and setTimeStamp.
        return json;
    }

    public abstract String getContentType();

    public String getAdType()
    {
        return adType;
    }

    public Size getSize()
    {
        return size;
    }

    public String getBackToApplicationUrl()
    {
        return backToApplicationUrl;
    }

    public String getClickUrl()
    {
        return clickUrl;
    }

    public abstract boolean isVideo();

    public String getViewabilityUrl()
    {
        return viewabilityUrl;
    }

    public Set<String> getViewabilityUrls()
    {
        return viewabilityUrls;
    }

    public Set<String> getPageViewUrls()
    {
        return pageViewUrls;
    }

    public String getCampaignId()
    {
        return campaignId;
    }

    public String getCreativeId()
    {
        return creativeId;
    }

    public String getClickDestinationUrl(String key)
    {
        return lookup(clickDestinationUrls, key);
    }

    public String getFirstClickDestinationKey()
    {
        return findFirstKey(clickDestinationUrls);
    }

    public String getFirstClickDestinationUrl()
    {
        return findFirstValue(clickDestinationUrls);
    }

    public String getDeeplinkUrl(String key)
    {
        return lookup(deeplinkUrls, key);
    }

    public String getFirstDeeplinkUrl()
    {
        return findFirstValue(deeplinkUrls);
    }

    public boolean isResponsive()
    {
        return responsive;
    }

    public int getOrientation()
    {
        return orientation;
    }

    /**
     * Returns the key the HashMap iterator yields first, which follows hash order rather than JSON
     * order. A map that is present but empty makes next() throw NoSuchElementException.
     */
    private String findFirstKey(HashMap<String, String> map)
    {
        return map != null
                ? map.keySet().iterator().next()
                : null;
    }

    /**
     * Looks up the same first key, so while the map is unchanged this value pairs with
     * findFirstKey's result.
     */
    private String findFirstValue(HashMap<String, String> map)
    {
        return map != null
                ? map.get(map.keySet().iterator().next())
                : null;
    }

    /**
     * Returns null both when the map is null and when the key is missing.
     */
    private String lookup(HashMap<String, String> map, String key)
    {
        return map != null
                ? map.get(key) : null;
    }

    public String getAdRequestId()
    {
        return adRequestId;
    }

    public void setAdRequestId(String adRequestId)
    {
        this.adRequestId = adRequestId;
    }

    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public boolean isUseExternalBrowser()
    {
        return useExternalBrowser;
    }

    public boolean isOverviewMode()
    {
        return overviewMode;
    }

    @Override
    public String toString()
    {
        String objectResponseDescription = "Ad" + " [AdId:" + getCampaignId() + "]";
        objectResponseDescription += ", [ContentType:" + getContentType() + " ]";
        return objectResponseDescription;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        Advertisement that = (Advertisement)o;

        // Compares every field, including adType and timeStamp, with null-safe equality for
        // references; the double-negated last term is that same null-safe equality written
        // inversely.
        return (adRequestId != null ? adRequestId.equals(that.adRequestId) : that.adRequestId == null)
                && timeStamp == that.timeStamp
                && responsive == that.responsive
                && orientation == that.orientation
                && useExternalBrowser == that.useExternalBrowser
                && overviewMode == that.overviewMode
                && (campaignId != null ? campaignId.equals(that.campaignId) : that.campaignId == null)
                && (creativeId != null ? creativeId.equals(that.creativeId) : that.creativeId == null)
                && (adType != null ? adType.equals(that.adType) : that.adType == null)
                && (size != null ? size.equals(that.size) : that.size == null)
                && (clickDestinationUrls != null ? clickDestinationUrls.equals(that.clickDestinationUrls) : that.clickDestinationUrls == null)
                && (deeplinkUrls != null ? deeplinkUrls.equals(that.deeplinkUrls) : that.deeplinkUrls == null)
                && (viewabilityUrl != null ? viewabilityUrl.equals(that.viewabilityUrl) : that.viewabilityUrl == null)
                && (viewabilityUrls != null ? viewabilityUrls.equals(that.viewabilityUrls) : that.viewabilityUrls == null)
                && (pageViewUrls != null ? pageViewUrls.equals(that.pageViewUrls) : that.pageViewUrls == null)
                && (clickUrl != null ? clickUrl.equals(that.clickUrl) : that.clickUrl == null)
                && !(backToApplicationUrl != null ? !backToApplicationUrl.equals(that.backToApplicationUrl) : that.backToApplicationUrl != null);

    }

    @Override
    public int hashCode()
    {
        // Hashes a subset of what equals compares and uses getContentType in place of adType.
        // Equal objects share a class, and in the subclasses shown getContentType is a constant
        // per class, so equal ads hash alike.
        int result = campaignId != null ? campaignId.hashCode() : 0;
        result = 31 * result + (creativeId != null ? creativeId.hashCode() : 0);
        result = 31 * result + (getContentType().hashCode());
        result = 31 * result + (clickDestinationUrls != null ? clickDestinationUrls.hashCode() : 0);
        result = 31 * result + (deeplinkUrls != null ? deeplinkUrls.hashCode() : 0);
        result = 31 * result + (viewabilityUrl != null ? viewabilityUrl.hashCode() : 0);
        result = 31 * result + (viewabilityUrls != null ? viewabilityUrls.hashCode() : 0);
        result = 31 * result + (pageViewUrls != null ? pageViewUrls.hashCode() : 0);
        result = 31 * result + (clickUrl != null ? clickUrl.hashCode() : 0);
        result = 31 * result + (backToApplicationUrl != null ? backToApplicationUrl.hashCode() : 0);
        result = 31 * result + (adRequestId != null ? adRequestId.hashCode() : 0);
        // Folds the 64-bit timeStamp into an int by XORing its high half into its low half, the
        // same way Long hashes.
        result = 31 * result + (int)(timeStamp ^ (timeStamp >>> 32));
        return result;
    }
}
