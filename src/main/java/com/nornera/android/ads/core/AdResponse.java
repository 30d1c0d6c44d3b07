package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.Advertisement;

/**
 * The ad server's answer to one ad request: the ad, and the settings that come with it.
 */
public class AdResponse {

    private final Advertisement advertisement;
    private final AdsConfig config;

    /**
     * Both fields are fixed once built; the parser passes a null config when the answer has no
     * "config" object.
     */
    public AdResponse(Advertisement advertisement, AdsConfig config) {
        this.advertisement = advertisement;
        this.config = config;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    /** The settings sent with the ad, or null when the answer had none. */
    public AdsConfig getConfig() {
        return config;
    }
}
