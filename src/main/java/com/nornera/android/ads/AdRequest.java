/*
 * Holds the options of one ad load. Only the user profile and the ad unit id have setters here;
 * the other six fields are only read, through getters.
 */
package com.nornera.android.ads;

import com.nornera.android.core.profile.UserProfile;

import java.util.Locale;

/**
 * Options of one ad load; the ad unit and the user's profile are sent with the request.
 */
public class AdRequest {

    private UserProfile userProfile;
    private String adUnitId;
    private String requestAgent;
    private Locale locale;
    private boolean taggedForChildren;
    private boolean nativeListConfigEnabled;
    private String testHtml;
    private String creativeId;

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean getTaggedForChildren() {
        return taggedForChildren;
    }

    public boolean isNativeListConfigEnabled() {
        return nativeListConfigEnabled;
    }

    public String getTestHtml() {
        return testHtml;
    }

    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String toString() {
        // Names only the ad unit and the profile, leaving the other options out of log lines.
        return "AdRequest{adUnitId=" + adUnitId + ", userProfile=" + userProfile + "}";
    }
}
