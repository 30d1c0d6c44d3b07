// Stand-in for the MobFox SDK's banner (com.mobfox.sdk.bannerads.Banner): a plain view in one solid
// colour that keeps its settings, loads at once (or fails with nextLoadError, which a test sets),
// and tells its listener of each load and click. No network, no real ad.
package com.mobfox.sdk.bannerads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class Banner extends View {
    /** The error text of the next load; null lets it succeed. */
    public static String nextLoadError;

    public final int adWidth, adHeight;
    public String inventoryHash;
    public boolean paused;
    private BannerListener listener;

    public Banner(Activity activity, int width, int height) {
        super(activity);
        adWidth = width;
        adHeight = height;
        setBackgroundColor(Color.rgb(220, 150, 40));
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) { listener.onBannerClicked(Banner.this); }
        });
    }

    public void setListener(BannerListener listener) { this.listener = listener; }
    public void setInventoryHash(String hash) { inventoryHash = hash; }
    public void onPause() { paused = true; }
    public void onResume() { paused = false; }

    public void load() {
        String error = nextLoadError;
        nextLoadError = null;
        if (error == null) listener.onBannerLoaded(this);
        else listener.onBannerError(this, error);
    }
}
