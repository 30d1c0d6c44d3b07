package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.Advertisement;

import java.io.Serializable;

/**
 * The URL an ad's click opened, with the ad's click-tracking URL; it travels to the click flow.
 */
public class AdClickUrls implements Serializable {

    private final String url;
    private final String clickUrl;

    private AdClickUrls(String url, String clickUrl) {
        this.url = url;
        this.clickUrl = clickUrl;
    }

    public static AdClickUrls create(Advertisement ad, String url) {
        return new AdClickUrls(url, ad.getClickUrl());
    }

    public String getUrl() {
        return url;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
