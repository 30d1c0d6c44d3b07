package com.nornera.android.location.visits;

import android.content.Context;

/**
 * {@link WifiStateProvider} over the app's context.
 */
public class WifiManagerAdapter implements WifiStateProvider
{
    private final Context context;

    public WifiManagerAdapter(Context context)
    {
        // Stores the context as given; it is not checked for null.
        this.context = context;
    }
}
