package com.nornera.android.ads.private_;

/**
 * The device features an ad may ask about.
 */
public enum FeatureType
{
    /**
     * Each constant names one capability an ad may check.
     */
    CALENDAR, INLINE_VIDEO, STORE_PICTURE, TEL, SMS
}
