/*
 * Sends video tracking URLs for player events and reports each result to the ad tracker. track
 * looks up the URL list for an event in the ad's VideoTrackingUrls, fills in optional values, and
 * hands the list to the quality tracker. trackProgress sends the URLs for a progress marker
 * unchanged. Both report success or failure, with the event and its details, through
 * AdsServiceLocator.
 */
package com.nornera.android.ads.video;

import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.VideoAdvertisement;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.ads.private_.VideoTrackingUrls;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.util.QueryUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTrackers
{

    public static void track(VideoEvent currentEvent, VideoAdvertisement ad)
    {
        track(currentEvent, ad, null);
    }

    /**
     * Does nothing when the ad has no tracking URLs or the event has no list. valuesMap may be
     * null, in which case the URLs are sent unchanged.
     */
    public static void track(final VideoEvent currentEvent, final VideoAdvertisement ad, final Map<String, Object> valuesMap)
    {
        VideoTrackingUrls videoTrackingUrls = ad.getVideoTrackingUrls();

        if(videoTrackingUrls != null)
        {
            List<String> eventUrls = getTrackingUrls(currentEvent, videoTrackingUrls);

            if(eventUrls != null && valuesMap != null)
            {
                for(int i = 0; i < eventUrls.size(); i++)
                {
                    // The substituted URLs are written back into the list the getter returned, one
                    // index at a time.
                    eventUrls.set(i, QueryUtils.replaceParams(eventUrls.get(i), valuesMap));
                }
            }

            if(eventUrls != null)
            {
                AdsServiceLocator.getQualityTracker().trackUrls(eventUrls, new ResultCallback<Void>()
                {
                    @Override
                    public void onSuccess(Void aVoid)
                    {

                        // The same valuesMap given to the URLs is passed along with the success
                        // report.
                        AdsServiceLocator.getAdTracker().onVideoEventTracked(ad, currentEvent, valuesMap);
                    }

                    @Override
                    public void onFailure(CoreException e)
                    {

                        // Failure reports carry the exception details instead of the values map.
                        AdsServiceLocator.getAdTracker().onVideoEventFailed(ad, currentEvent, e.getDetails());
                    }
                });
            }
        }
    }

    public static void trackProgress(final Advertisement advertisement, int currentProgress, final List<String> progressTrackersUrls)
    {
        final Map<String, Object> valuesMap = new HashMap<>();
        // The marker percentage goes only into the ad tracker reports; the progress URLs
        // themselves are sent unchanged.
        valuesMap.put(VideoEvent.PROGRESS.toString(), currentProgress);

        if(progressTrackersUrls != null)
        {
            AdsServiceLocator.getQualityTracker().trackUrls(progressTrackersUrls, new ResultCallback<Void>()
            {
                @Override
                public void onSuccess(Void aVoid)
                {

                    AdsServiceLocator.getAdTracker().onVideoEventTracked(advertisement,
                                                         VideoEvent.PROGRESS, valuesMap);
                }

                @Override
                public void onFailure(CoreException e)
                {

                    AdsServiceLocator.getAdTracker().onVideoEventFailed(advertisement,
                                                         VideoEvent.PROGRESS, e.getDetails());
                }
            });
        }
    }

    /**
     * Events without a case here, such as SHOW_OVERLAY and HIDE_OVERLAY, return null, so track
     * sends nothing for them.
     */
    private static List<String> getTrackingUrls(VideoEvent videoEvent, VideoTrackingUrls videoTrackingUrls)
    {
        switch(videoEvent)
        {
            case CLICK_THRU:
                return videoTrackingUrls.getClickThroughUrls();
            case IMPRESSION:
                return videoTrackingUrls.getImpressionUrls();
            case START:
                return videoTrackingUrls.getStartUrls();
            case FIRST_QUARTILE:
                return videoTrackingUrls.getFirstQuartileUrls();
            case MIDPOINT:
                return videoTrackingUrls.getMidpointUrls();
            case THIRD_QUARTILE:
                return videoTrackingUrls.getThirdQuartileUrls();
            case COMPLETE:
                return videoTrackingUrls.getCompleteUrls();
            case RESUME:
                return videoTrackingUrls.getResumeUrls();
            case PAUSE:
                return videoTrackingUrls.getPauseUrls();
            case ERROR:
                return videoTrackingUrls.getErrorUrls();
            case MUTE:
                return videoTrackingUrls.getMuteUrls();
            case UNMUTE:
                return videoTrackingUrls.getUnmuteUrls();
            case SKIP:
                return videoTrackingUrls.getSkipUrls();
            case RESTART:
                return videoTrackingUrls.getRestartUrls();
            case TIME_SPENT_VIEWING:
                return videoTrackingUrls.getTimeSpentViewingUrls();
            default:
                return null;
        }
    }
}
