package com.nornera.android.ads;

/**
 * The SDK's activity for video ads.
 */
public class VideoAdActivity extends AdActivity {
}
