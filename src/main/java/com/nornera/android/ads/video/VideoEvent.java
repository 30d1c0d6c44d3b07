package com.nornera.android.ads.video;

/**
 * The playback events of a video ad that are tracked.
 */
public enum VideoEvent {
    /**
     * The quartile events mark a quarter, half and three quarters of playback.
     */
    CLICK_THRU, IMPRESSION, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE, RESUME, PAUSE, ERROR,
    MUTE, UNMUTE, SKIP, RESTART, TIME_SPENT_VIEWING, PROGRESS, SHOW_OVERLAY, HIDE_OVERLAY
}
