/*
 * Holds the tracking URL lists of a video ad, mapped to and from JSON. The annotated string lists
 * are filled and written by JsonModel through their JsonField names. The progress URLs are an
 * array of objects, each pairing a URL with a time. They carry no annotation, so the overridden
 * parseFromJSON and parseToJSON call the base class first and then handle that array themselves.
 */
package com.nornera.android.ads.private_;

import android.util.Log;

import com.nornera.android.core.private_.ConfigException;
import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTrackingUrls extends JsonModel
{
    @JsonField(name = "video_click_thru_urls")
    private List<String> clickThruUrls;

    @JsonField(name = "video_impression_urls")
    private List<String> impressionUrls;

    @JsonField(name = "video_started_urls")
    private List<String> startedUrls;

    @JsonField(name = "video_first_quartile_urls")
    private List<String> firstQuartileUrls;

    @JsonField(name = "video_midpoint_urls")
    private List<String> midpointUrls;

    @JsonField(name = "video_third_quartile_urls")
    private List<String> thirdQuartileUrls;

    @JsonField(name = "video_completed_urls")
    private List<String> completedUrls;

    @JsonField(name = "video_playing_urls")
    private List<String> playingUrls;

    @JsonField(name = "video_paused_urls")
    private List<String> pausedUrls;

    @JsonField(name = "video_error_urls")
    private List<String> errorUrls;

    @JsonField(name = "video_mute_urls")
    private List<String> muteUrls;

    @JsonField(name = "video_unmute_urls")
    private List<String> unmuteUrls;

    @JsonField(name = "video_skip_urls")
    private List<String> skipUrls;

    @JsonField(name = "video_restart_urls")
    private List<String> restartUrls;

    @JsonField(name = "video_time_spent_viewing_urls")
    private List<String> timeSpentViewingUrls;

    /**
     * Each pair is (URL, time), taken from video_progress_url and video_progress_time. It stays
     * null when the JSON has no video_progress_urls key, and then parseToJSON leaves the key out.
     */
    private List<Pair<String, String>> progressUrls;

    public VideoTrackingUrls(JSONObject json) throws ConfigException
    {
        // This calls the overridden parseFromJSON, so the progress URLs are also parsed at
        // construction.
        parseFromJSON(json);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws ConfigException
    {
        super.parseFromJSON(json);
        try
        {
            // The key is optional. When present, it must be an array of objects that each have
            // both keys, or the JSONException becomes a ConfigException. For example,
            // [{"video_progress_url":"u","video_progress_time":"t"}] gives one pair (u, t).
            if (json.has("video_progress_urls"))
            {
                JSONArray strings = json.getJSONArray("video_progress_urls");
                parseProgressUrls(strings);
            }
        }
        catch (JSONException e)
        {
            throw new ConfigException("Invalid JSONMapping for VideoTrackingUrls", e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws ConfigException
    {
        JSONObject json = super.parseToJSON();
        try
        {
            if (progressUrls != null)
            {
                json.put("video_progress_urls", buildProgressJson());
            }
        }
        catch (JSONException e)
        {
            // A failure while building the progress array is only logged as a warning, and the
            // base fields are still returned without video_progress_urls.
            Log.w("VideoTrackingUrls", "VideoTrackingUrls JSONMapping has failed", e);
        }

        return json;
    }

    private void parseProgressUrls(JSONArray strings) throws JSONException
    {
        // The list is replaced, not appended to, so parsing again drops earlier entries. If an
        // element fails partway through, the field keeps the pairs parsed before it.
        progressUrls = new ArrayList<>();
        for (int i = 0; i < strings.length(); i++)
        {
            JSONObject progress = strings.getJSONObject(i);
            Pair<String, String> stringPair = new Pair<>(
                    progress.getString("video_progress_url"),
                    progress.getString("video_progress_time"));
            progressUrls.add(stringPair);
        }
    }

    private JSONArray buildProgressJson() throws JSONException
    {
        JSONArray progressUrlsJson = new JSONArray();
        // Output keeps the list order, so a parse followed by parseToJSON reproduces the array
        // order.
        for (Pair<String, String> pair : progressUrls)
        {
            JSONObject progressUrlJson = new JSONObject();
            progressUrlJson.put("video_progress_url", pair.getFirst());
            progressUrlJson.put("video_progress_time", pair.getSecond());
            progressUrlsJson.put(progressUrlJson);
        }
        return progressUrlsJson;
    }

    /**
     * Each getter returns the stored list itself, so a caller's changes to it show up in later
     * parseToJSON output.
     */
    public List<String> getClickThruUrls()
    {
        return clickThruUrls;
    }

    public List<String> getImpressionUrls()
    {
        return impressionUrls;
    }

    public List<String> getStartedUrls()
    {
        return startedUrls;
    }

    public List<String> getFirstQuartileUrls()
    {
        return firstQuartileUrls;
    }

    public List<String> getMidpointUrls()
    {
        return midpointUrls;
    }

    public List<String> getThirdQuartileUrls()
    {
        return thirdQuartileUrls;
    }

    public List<String> getCompletedUrls()
    {
        return completedUrls;
    }

    public List<String> getPlayingUrls()
    {
        return playingUrls;
    }

    public List<String> getPausedUrls()
    {
        return pausedUrls;
    }

    public List<String> getErrorUrls()
    {
        return errorUrls;
    }

    public List<String> getMuteUrls()
    {
        return muteUrls;
    }

    public List<String> getUnmuteUrls()
    {
        return unmuteUrls;
    }

    public List<String> getSkipUrls()
    {
        return skipUrls;
    }

    public List<String> getRestartUrls()
    {
        return restartUrls;
    }

    public List<String> getTimeSpentViewingUrls()
    {
        return timeSpentViewingUrls;
    }

    public List<Pair<String, String>> getProgressUrls()
    {
        return progressUrls;
    }
}
