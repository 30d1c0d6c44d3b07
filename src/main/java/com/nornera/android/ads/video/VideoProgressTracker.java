/*
 * Polls a VideoView on the main looper every 30 ms and turns what it sees into listener callbacks.
 * Each pass compares the current position, playing state and music stream volume with the last
 * values it stored. It reports a replay when the position drops back to 0, progress and volume
 * changes while playing, and play or pause transitions. startPolling begins the loop and
 * stopPolling lets it end after the current pass.
 */
package com.nornera.android.ads.video;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;
import android.widget.VideoView;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VideoProgressTracker
{
    private static final String TAG = LogTags.getTag(AdContentView.class);
    private VideoView videoView;
    private AudioManager audioManager;

    private Handler handler;
    private boolean stopped;
    private boolean isPlaying;
    @VisibleForTesting
    public int lastPosition;
    /**
     * Starts at 0, so the first poll made while playing with a nonzero volume reports a change.
     */
    public int lastVolume;

    public static class ProgressListener
    {
        public void onProgress(int position) {};
        public void onPlay() {};
        public void onPause() {};
        public void onReplay() {};
        public void onVolumeChanged(int volume) {}
    }

    public @VisibleForTesting Set<ProgressListener> listeners;
    private Logger logger;

    public VideoProgressTracker(VideoView videoView, AudioManager audioManager)
    {
        this.videoView = videoView;
        this.audioManager = audioManager;
        this.logger = AdsServiceLocator.getLogger();
        this.handler = new Handler(Looper.getMainLooper());
        // A concurrent set, so listeners can be added or removed while a poll is iterating over
        // them.
        this.listeners = Collections.newSetFromMap(new ConcurrentHashMap<ProgressListener, Boolean>());
        // Starting below any real position means a first poll at position 0 is not taken for a
        // replay.
        this.lastPosition = Integer.MIN_VALUE;
    }

    public void startPolling()
    {
        // Clears pending runs so that calling startPolling twice does not start two loops.
        handler.removeCallbacksAndMessages(null);
        stopped = false;

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    int progress = videoView.getCurrentPosition();

                    // A replay is the position returning to 0 after having been past it; for
                    // example, 4,000 followed by 0 fires onReplay.
                    if(progress == 0 && progress < lastPosition)
                    {
                        for(ProgressListener l : listeners)
                        {
                            l.onReplay();
                        }
                    }
                    lastPosition = progress;

                    // Uses the playing state from the previous pass, so progress is reported only
                    // from the pass after onPlay.
                    if(isPlaying)
                    {
                        for(ProgressListener l : listeners)
                        {
                            l.onProgress(lastPosition);
                        }

                        if(audioManager != null)
                        {
                            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                            if(volume != lastVolume)
                            {
                                lastVolume = volume;

                                for(ProgressListener l : listeners)
                                {
                                    l.onVolumeChanged(volume);
                                }
                            }
                        }
                    }

                    // Play and pause are reported only on a change, once per transition.
                    if(isPlaying != videoView.isPlaying())
                    {
                        isPlaying = videoView.isPlaying();

                        if(isPlaying)
                        {
                            for(ProgressListener l : listeners)
                            {
                                l.onPlay();
                            }
                        }
                        else
                        {
                            for(ProgressListener l : listeners)
                            {
                                l.onPause();
                            }
                        }
                    }

                    if(!stopped)
                    {
                        // The next pass is posted only if stopPolling has not been called, so the
                        // loop ends after the current pass.
                        handler.postDelayed(this, 30);
                    }
                }
                catch(Throwable t)
                {
                    // The next post sits inside the try, so after any throwable the loop stops
                    // until startPolling is called again.
                    logger.logError(TAG, t, AdsErrorCodes.VIDEO_ERROR);
                }
            }
        }, 30);
    }

    public void stopPolling()
    {
        stopped = true;
    }

    public void addListener(ProgressListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener)
    {
        listeners.remove(listener);
    }

}
