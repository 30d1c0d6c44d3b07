/*
 * Runs a full-screen interstitial video ad. setupContent inflates the video layout, loads the
 * video, wires the overlay, and adds optional post-roll and end-card web views. A countdown timer
 * collects one load signal from each of these parts before the ad is reported loaded. Player and
 * overlay callbacks send events to VideoTrackers and switch the screen between video, end card and
 * post-roll. Pages in the web views steer playback through videopostroll: URLs. The shared flags
 * videoVisible and endCardShown record which surface is showing and whether back press may leave.
 * Percentage progress markers are built by loadProgressTrackers and consumed once each as playback
 * passes them.
 */
package com.nornera.android.ads.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentController;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdUrlResolver;
import com.nornera.android.ads.core.AdWebViewClient;
import com.nornera.android.ads.private_.VideoAdvertisement;
import com.nornera.android.ads.private_.VideoTrackingUrls;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.util.CountdownTimer;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.Pair;
import com.nornera.android.core.util.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class InterstitialVideoController extends AdContentController<VideoAdvertisement>
{

    @VisibleForTesting
    NorneRaVideoView videoView;
    @VisibleForTesting
    VideoTrackingUrls trackingEvents;
    @VisibleForTesting
    public VideoAdvertisement ad;
    @VisibleForTesting
    AdWebView endCardWebView;
    /**
     * Created only when the ad carries post-roll HTML and null otherwise, which is why resumeVideo
     * and destroy check it before use.
     */
    AdWebView postrollWebView;
    // 0: no end card, 1: custom HTML end card
    @VisibleForTesting
    int endCardType;
    @VisibleForTesting
    VideoViewOverlay overlay;
    /**
     * Read only by isBackPressBlocked, where true lets back press through. It is set when the end
     * card or post-roll shows, or when playback passes a non-negative skip offset. resumeVideo
     * clears it.
     */
    @VisibleForTesting
    boolean endCardShown;
    /**
     * True while the video is the surface on screen. resume() only calls play when it is set, so
     * returning to the app while the end card or post-roll shows keeps the video paused.
     */
    @VisibleForTesting
    boolean videoVisible = true;
    /**
     * Assigned in startTimer before any view is set up, because the video, banner and web page
     * load callbacks all call countDown on it.
     */
    @VisibleForTesting
    CountdownTimer timer;

    private WeakReference<Activity> activityRef;
    /**
     * Maps a whole progress percentage to the tracking URLs due at it. The keys are sorted, so
     * onProgress can take due markers from the front. loadProgressTrackers rebuilds it, and
     * onProgress empties it as markers fire.
     */
    private ConcurrentSkipListMap<Integer, List<String>> progressActions;
    /**
     * Number of load signals expected per round, fixed by startTimer from which HTML parts the ad
     * has.
     */
    private int timerCount;

    @VisibleForTesting
    NorneRaVideoView.VideoListener videoListener = new NorneRaVideoView.VideoListener()
    {
        @Override
        public void onVideoLoaded()
        {
            // Counts the video as one of the load steps.
            InterstitialVideoController.this.timer.countDown();
        }

        @Override
        public void onImpression()
        {
            track(VideoEvent.IMPRESSION);
        }

        @Override
        public void onStart()
        {
            InterstitialVideoController.this.setVideoPlaying(true);
            track(VideoEvent.START);
        }

        @Override
        public void onResume()
        {
            InterstitialVideoController.this.setVideoPlaying(true);
            track(VideoEvent.RESUME);
        }

        @Override
        public void onPause()
        {
            InterstitialVideoController.this.setVideoPlaying(false);
            track(VideoEvent.PAUSE);
        }

        // A negative skip offset never enables leaving here, so back press stays blocked until the
        // end card or post-roll shows.
        @Override
        public void onProgress(int progress)
        {
            // Leaving is allowed once the skip offset has been reached
            if(progress >= ad.getSkipOffset() && ad.getSkipOffset() >= 0)
            {
                endCardShown = true;
            }

            if(progressActions != null && !progressActions.isEmpty())
            {
                // Integer division gives a whole percentage of the duration. For example, a
                // position of 7,500 in a 30,000 duration gives 25.
                int percentage = progress * 100 / videoView.getDuration();

                // Fires every marker at or below the current percentage, lowest first, and removes
                // it so it fires only once per load. With markers 25 and 50 at 30 percent, only 25
                // fires and 50 waits.
                while(!progressActions.isEmpty())
                {
                    Integer marker = progressActions.firstKey();

                    if(marker > percentage)
                    {
                        break;
                    }

                    trackProgress(marker, progressActions.get(marker));
                    progressActions.remove(marker);
                }
            }
        }

        @Override
        public void onRestart()
        {
            track(VideoEvent.RESTART);
            // Restores the video screen so that resume() will play again, and hides the end card
            // if one was built.
            videoVisible = true;
            videoView.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
            // Without end card HTML there is no end card web view to hide.
            if(endCardWebView != null)
            {
                endCardWebView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFirstQuartile()
        {
            track(VideoEvent.FIRST_QUARTILE);
        }

        @Override
        public void onMidpoint()
        {
            track(VideoEvent.MIDPOINT);
        }

        @Override
        public void onThirdQuartile()
        {
            track(VideoEvent.THIRD_QUARTILE);
        }

        @Override
        public void onComplete()
        {
            track(VideoEvent.COMPLETE);
            // Completion is reported to the base controller before the screen changes, whether
            // that change closes the ad or shows the end card.
            InterstitialVideoController.this.notifyCompleted();
            finishOrShowEndCard();
        }

        @Override
        public void onTimeSpentViewing(int seconds)
        {
            Map<String, Object> data = new HashMap<>();
            // The seconds are keyed by the event name so QueryUtils can substitute them into the
            // event's URLs.
            data.put(VideoEvent.TIME_SPENT_VIEWING.toString(), String.valueOf(seconds));
            track(VideoEvent.TIME_SPENT_VIEWING, data);
        }

        @Override
        public void onVideoError(AdError adError, String s)
        {
            Map<String, Object> data = new HashMap<>();
            data.put(VideoEvent.ERROR.toString(), s);
            track(VideoEvent.ERROR, data);
            // Posts onError to the main thread after the error URLs are queued.
            reportError(adError);
        }
    };

    public InterstitialVideoController(@NonNull AdContentView adContentView)
    {
        super(adContentView);
    }

    @Override
    @SuppressLint("InflateParams")
    protected void setupContent(@NonNull AdContentView container, @NonNull VideoAdvertisement ad)
    {
        // Stored for the listeners and helpers, which all read the ad from this field.
        this.ad = ad;
        // Disable close button since we'll use a Video Close button
        container.setCloseEnabled(false);
        // Get the video tracking events for convenience
        this.trackingEvents = ad.getVideoTrackingUrls();
        Context context = container.getContext();
        if(context != null)
        {
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(inflater);

            // Inflated with no parent; the container's addView supplies the layout, and the
            // findViewById lookups below depend on this view.
            container.addView(layoutInflater.inflate(R.layout.ilm_video_interstitial, null));
        }
        // 1 when end card HTML is present and 0 otherwise; finishOrShowEndCard and the overlay's
        // skip both branch on it.
        endCardType = this.ad.getEndCardHtml() == null ? 0 : 1;
        videoView = (NorneRaVideoView) container.findViewById(R.id.ilm_video_view);
        videoView.setVideoListener(videoListener);
        videoView.setAutoplaySoundEnabled(ad.isAutoplaySoundEnabled());
        // The timer must exist before the video and overlay start loading, because their callbacks
        // call countDown. setupPostroll hides the overlay and video, so it runs after both have
        // been set up.
        startTimer();
        setupVideo(container);
        setupOverlay(container);
        setupPostroll(container);
        setupEndCard(container);
    }

    private void startTimer()
    {
        // One step each for the video and the overlay, plus one per web view
        timerCount = 2;
        if(ad.getEndCardHtml() != null)
        {
            // For example, an ad with both end card and post-roll HTML expects 4 signals: video,
            // banner, and two finished pages.
            timerCount++;
        }
        if(ad.getPostrollHtml() != null)
        {
            timerCount++;
        }
        timer = new CountdownTimer()
        {
            @Override
            protected void onFinish()
            {
                // Re-arms the timer with the same count, then builds the progress trackers and
                // reports the ad loaded.
                start(timerCount);
                onTimerFinished();
            }
        };
        timer.start(timerCount);
    }

    private void setupPostroll(@NonNull AdContentView container)
    {
        String html = this.ad.getPostrollHtml();
        if(html != null)
        {
            // The post-roll is shown first: the video and overlay are hidden, videoVisible false
            // keeps resume() from playing, and endCardShown true lets back press leave. The page's
            // start command later reveals the video through resumeVideo.
            videoVisible = false;
            endCardShown = true;
            postrollWebView = new AdWebView(container.getContext());
            loadWebContent(container, postrollWebView, html);
            overlay.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            postrollWebView.setVisibility(View.VISIBLE);
        }
    }

    private void setupEndCard(@NonNull AdContentView container)
    {
        if(endCardType == 1)
        {
            // Stays hidden, as loadWebContent leaves it, until showEndCard makes it visible.
            endCardWebView = new AdWebView(container.getContext());
            loadWebContent(container, endCardWebView, this.ad.getEndCardHtml());
        }
    }

    private void setupVideo(@NonNull AdContentView container)
    {
        videoView = (NorneRaVideoView) container.findViewById(R.id.ilm_video_view);
        videoView.setVideoListener(videoListener);
        // Uses the ad's timeout and options; success arrives through onVideoLoaded, which counts
        // down the timer.
        videoView.load(ad.getVideoUrl(), ad.getLoadTimeout(), ad.getVideoOptions());
    }

    private void loadWebContent(@NonNull AdContentView container, @NonNull AdWebView webView, @NonNull String html)
    {
        webView.setAdWebViewClient(new AdWebViewClient() {
            // Keeps the view this client was installed on, so onCommandHandled goes to the page
            // that sent the command.
            private AdWebView clientWebView = webView;
            @Override
            public void onPageFinished(@NonNull AdWebView webview)
            {
                // Each finished page counts one of the web view steps in timerCount.
                InterstitialVideoController.this.timer.countDown();
            }

            @Override
            public boolean shouldOverrideUrlLoading(@NonNull AdWebView webview, String url, boolean userAction)
            {
                boolean handled = true;
                Uri uri = Uri.parse(url);
                if(isPostrollUri(uri))
                {
                    switch(uri.getHost())
                    {
                        case "start":
                            resumeVideo();
                            break;
                        case "restart":
                            restartVideo();
                            break;
                        case "close":
                            closeAd();
                            break;
                    }
                    clientWebView.onCommandHandled();
                }
                else
                {
                    // Only user-initiated navigation opens the resolved click URL, and the click
                    // is labelled "postroll" for both end card and post-roll pages. In every other
                    // case the base client decides.
                    if(userAction && openClickUrl(ad, AdUrlResolver.resolveClickUrl(ad, url)))
                    {
                        trackClick("postroll");
                    }
                    else
                    {
                        handled = super.shouldOverrideUrlLoading(webview, url, userAction);
                    }
                }
                return handled;
            }

            @Override
            public void onReceivedError(
                    @NonNull AdWebView webview, @NonNull AdError adError, @Nullable String errorMessage,
                    @Nullable String failingUrl)
            {
                reportError(adError);
            }

            private boolean isPostrollUri(Uri uri)
            {
                return "videopostroll".equals(uri.getScheme());
            }
        });
        // Hidden until the controller shows it. It is added at full size after the inflated
        // layout, so it draws above the video when visible.
        webView.setVisibility(View.GONE);
        container.addView(webView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        // Loading starts only after the client is set, so onPageFinished reaches the timer.
        webView.loadAd(ad, html);
    }


    private void setupOverlay(@NonNull AdContentView container)
    {
        overlay = (VideoViewOverlay) container.findViewById(R.id.ilm_video_interstitial_overlay);

        // The overlay gets the skip offset, sound setting and end card type, and reports user
        // actions back through the listener below.
        overlay.setup(
                ad.getSkipOffset(),
                ad.isAutoplaySoundEnabled(),
                endCardType,
                ad.getOverlayBanner(),
                videoView.getVideoEventReporter(),
                new VideoViewOverlay.OverlayListener()
                {
                    @Override
                    void onSkip()
                    {
                        // SKIP is tracked only when an end card exists; without one, skipping
                        // closes the ad with no skip event.
                        if(endCardType == 1)
                        {
                            track(VideoEvent.SKIP);
                        }
                        finishOrShowEndCard();
                    }

                    @Override
                    void onMuteToggled(boolean mute)
                    {
                        if(mute)
                        {
                            // Muting changes the player before tracking, and unmuting tracks
                            // before changing it.
                            videoView.mute();
                            track(VideoEvent.MUTE);
                        }
                        else
                        {
                            track(VideoEvent.UNMUTE);
                            videoView.unmute();
                        }
                    }

                    @Override
                    void onBannerClicked(String url)
                    {
                        String cleanedUrl = AdUrlResolver.resolveBannerClickUrl(ad, url);
                        // The banner click is tracked only if the URL was actually opened.
                        if(openClickUrl(ad, cleanedUrl))
                        {
                            trackClick("banner");
                        }
                    }

                    @Override
                    void onBannerLoaded()
                    {
                        // The banner is one of the two base load steps counted in startTimer.
                        timer.countDown();
                    }

                    @Override
                    void onBannerError(AdError error)
                    {
                        reportError(error);
                    }

                    @Override
                    void onOverlayShown()
                    {
                        track(VideoEvent.SHOW_OVERLAY);
                    }

                    @Override
                    void onOverlayHidden()
                    {
                        track(VideoEvent.HIDE_OVERLAY);
                    }
                }

        );
    }

    @UiThread
    private void finishOrShowEndCard()
    {
        setVideoPlaying(false);

        // 0 closes the ad, 1 shows the end card, and any other value leaves the screen as it is.
        switch(endCardType)
        {
            case 0:
                closeAd();
                break;
            case 1:
                showEndCard();
                break;
            default:
                break;
        }
    }

    @UiThread
    private void resumeVideo()
    {
        videoVisible = true;
        // Clearing this blocks back press again while the video plays.
        endCardShown = false;
        videoView.play();
        // The start command may come from the end card page, and then there is no post-roll.
        if(postrollWebView != null)
        {
            // The start command may come from the end card page, where there is no post-roll web
            // view.
            postrollWebView.setVisibility(View.GONE);
        }
        videoView.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
    }

    @UiThread
    private void showEndCard()
    {
        videoVisible = false;
        endCardShown = true;
        // The video is paused rather than released, so a restart command from the end card can
        // replay it.
        videoView.pause();
        endCardWebView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        overlay.onEndCardShown();
    }

    private void closeAd()
    {
        // The weak reference does not keep the activity alive. notifyClosed runs even when the
        // activity is gone or already finishing.
        if(activityRef != null)
        {
            Activity activity = activityRef.get();
            if(activity != null && !activity.isFinishing())
            {
                activity.finish();
            }
        }
        notifyClosed();
    }

    @UiThread
    private void restartVideo()
    {
        videoView.setVisibility(View.VISIBLE);
        // The restart command may come from the post-roll page, and then there is no end card.
        if(endCardWebView != null)
        {
            endCardWebView.setVisibility(View.GONE);
        }
        // Fired markers were removed from progressActions, so rebuilding them lets them fire again
        // during the replay.
        loadProgressTrackers();
        videoView.restart();
    }

    @Override
    public void resume()
    {
        // Immersive sticky flags require API 19, so older devices keep their normal system bars.
        if(Validator.isAboveOrEqualsToAndroid19())
        {
            AdContentView container = getContentView();
            if(container != null)
            {
                container.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // Playback resumes only when the video is the visible surface.
        if(videoVisible)
        {
            videoView.play();
        }
    }

    @Override
    public void setActivity(Activity activity)
    {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onVisibilityChanged(int visibility)
    {
        super.onVisibilityChanged(visibility);

        if(overlay != null)
        {
            // The overlay is null before setup and after destroy.
            overlay.refreshLayout();
        }
    }

    @Override
    public void pause(boolean isFinishingOperation)
    {
        videoView.pause();
        // attached comes from the base controller; the pause is tracked only while the view is
        // attached, but the video is paused in either case.
        if(attached)
        {
            track(VideoEvent.PAUSE);
        }
    }

    @Override
    public boolean isBackPressBlocked()
    {
        // Back press is blocked until the skip offset is passed, or the end card or post-roll is
        // shown.
        return !endCardShown;
    }

    @Override
    public void destroy()
    {
        // Views are released and nulled so destroy can run more than once without releasing
        // anything twice.
        overlay = null;
        if(videoView != null)
        {
            videoView.release();
            videoView = null;
        }
        if(postrollWebView != null)
        {
            postrollWebView.destroy();
            postrollWebView = null;
        }
        if(endCardWebView != null)  {
            endCardWebView.destroy();
            endCardWebView = null;
        }
    }

    private void track(VideoEvent videoEvent)
    {
        VideoTrackers.track(videoEvent, ad);
    }

    private void track(VideoEvent videoEvent, Map<String, Object> valuesMap)
    {
        VideoTrackers.track(videoEvent, ad, valuesMap);
    }

    private void trackClick(String clickOrigin)
    {
        // The origin value ("postroll" or "banner") goes into the click-through values map.
        Map<String, Object> data = new HashMap<>();
        data.put("origin", clickOrigin);
        track(VideoEvent.CLICK_THRU, data);
    }

    private void trackProgress(int marker, List<String> urls)
    {
        VideoTrackers.trackProgress(ad, marker, urls);
    }

    private void onTimerFinished()
    {
        // Time-based offsets are divided by the video duration, so trackers are built only after
        // the load steps have finished.
        loadProgressTrackers();

        ThreadManager.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyLoaded(ad);
                }

        });
    }

    @VisibleForTesting
    void loadProgressTrackers()
    {
        if(trackingEvents != null)
        {
            // Each pair holds a tracking URL first and its offset string second.
            List<Pair<String, String>> actions = trackingEvents.getProgressUrls();

            if(actions != null)
            {
                // A new map is created on every call, so markers not yet fired on an earlier run
                // are discarded.
                progressActions = new ConcurrentSkipListMap<Integer, List<String>>()
                {
                };
                for(Pair<String, String> action : actions)
                {
                    int offset = parseOffset(action.getSecond());
                    // URLs sharing an offset are grouped in one list and sent together.
                    progressActions.putIfAbsent(offset, new ArrayList<String>());
                    progressActions.get(offset).add(action.getFirst());
                }
            }
        }
    }

    /**
     * "25%" gives 25. Any other string is read as four fields split on colon or dot:
     * "00:01:05.500" gives 60,000 + 5,000 + 500 = 65,500 ms, which is 50 for a 131,000 ms
     * duration.
     */
    private int parseOffset(String offset)
    {
        if(offset.endsWith("%"))
        {
            return Integer.parseInt(offset.substring(0, offset.length() - 1));
        }
        else
        {
            String[] splitOffset = offset.split(":|\\.");
            int hours = Integer.parseInt(splitOffset[0]) * 60 * 60 * 1000;
            int minutes = Integer.parseInt(splitOffset[1]) * 60 * 1000;
            int seconds = Integer.parseInt(splitOffset[2]) * 1000;
            int milliseconds = Integer.parseInt(splitOffset[3]);
            int time = hours + minutes + seconds + milliseconds;
            return time * 100 / videoView.getDuration();
        }
    }

    private void reportError(final AdError adError)
    {
        // Errors can come from web view or player callbacks, so onError is always posted to the
        // main thread.
        ThreadManager.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                onError(adError);
            }
        });
    }
}
