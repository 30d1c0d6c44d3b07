package com.nornera.android.ads.nativeads;

/**
 * The ids of a native ad layout's views.
 */
public interface NativeAdViewMapper {

    /**
     * Each method returns an Android resource id of a view in the layout.
     */
    int getTitleId();

    int getImageId();

    int getIconId();

    int getCallToActionId();

    int getDescriptionId();

    int getExpirationTextId();
}
