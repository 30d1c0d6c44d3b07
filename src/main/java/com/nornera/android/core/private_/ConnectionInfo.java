package com.nornera.android.core.private_;

import android.net.NetworkInfo;

/**
 * The type and subtype names of the network a request went over; null when offline.
 */
public class ConnectionInfo
{
    private final String type;
    private final String subtype;

    public ConnectionInfo(NetworkInfo info)
    {
        // With no network info, i.e. offline, both names stay null.
        this.type = info == null ? null : info.getTypeName();
        this.subtype = info == null ? null : info.getSubtypeName();
    }

    public String getType()
    {
        return type;
    }

    public String getSubtype()
    {
        return subtype;
    }
}
