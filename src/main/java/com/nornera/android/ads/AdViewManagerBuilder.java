package com.nornera.android.ads;

import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.private_.Advertisement;

/**
 * Builds the view manager that shows an ad of the set advertisement's kind in an AdView.
 */
public class AdViewManagerBuilder {

    protected Advertisement advertisement;
    private final AdView adView;

    public AdViewManagerBuilder(AdView adView) {
        this.adView = adView;
    }

    public AdViewManagerBuilder setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
        return this;
    }

    public AdViewManager build() {
        // The view's type is read when build runs, so a type set after this builder is made still
        // applies.
        return new AdViewManager(adView, adView.getType());
    }
}
