package com.nornera.android.ads;

import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.private_.Advertisement;

/**
 * Builds the view manager that shows an ad of the set advertisement's kind.
 */
public abstract class AdViewManagerBuilder {

    protected Advertisement advertisement;

    public AdViewManagerBuilder setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
        return this;
    }

    public abstract AdViewManager build();
}
