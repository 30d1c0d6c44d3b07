package com.nornera.android.ads.private_;

/**
 * The custom actions of a `ubee://` click URL; the value is the URL's host.
 */
public enum ClickAction
{
    PLAY_VIDEO("playVideo"),
    STORE_PICTURE("storePicture"),
    CREATE_CALENDAR_EVENT("createCalendarEvent"),
    UNDEFINED("undefined");

    private final String value;

    ClickAction(String value)
    {
        this.value = value;
    }

    /**
     * Matching is case-sensitive, and an unknown or null host gives UNDEFINED.
     */
    public static ClickAction fromValue(String value)
    {
        for (ClickAction action : values())
        {
            if (action.value.equals(value))
            {
                return action;
            }
        }
        return UNDEFINED;
    }

    /**
     * Returns the URL host, not the constant's name.
     */
    @Override
    public String toString()
    {
        return value;
    }
}
