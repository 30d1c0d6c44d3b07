package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.Advertisement;

import java.io.Serializable;

/**
 * The URL clicked in an ad, its deep link when the ad has one for that destination, and the target
 * the click last opened.
 */
public class AdClickUrls implements Serializable
{
    private final String url;
    private final String deepLink;
    /**
     * Not final: it changes as the click opens targets.
     */
    private String lastOpenedUrl;

    public AdClickUrls(String url, String deepLink)
    {
        this.url = url;
        this.deepLink = deepLink;
    }

    /** The deep link is the ad's one for the click destination that the URL is. */
    public static AdClickUrls create(Advertisement ad, String url)
    {
        String key = ad.getFirstClickDestinationKey();
        // A deep link only when there is a first key and its destination URL equals url exactly;
        // url must not be null.
        String deepLink = key != null && url.equals(ad.getClickDestinationUrl(key)) ? ad.getDeeplinkUrl(key) : null;
        return new AdClickUrls(url, deepLink);
    }

    public String getUrl()
    {
        return url;
    }

    public String getDeepLink()
    {
        return deepLink;
    }

    public String getLastOpenedUrl()
    {
        return lastOpenedUrl;
    }

    public void setLastOpenedUrl(String lastOpenedUrl)
    {
        this.lastOpenedUrl = lastOpenedUrl;
    }

    @Override
    public String toString()
    {
        return "{url: " + url + ", deepLink: " + deepLink + '}';
    }
}
