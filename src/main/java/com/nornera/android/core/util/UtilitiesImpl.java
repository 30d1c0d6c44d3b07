package com.nornera.android.core.util;

import android.content.Context;

/**
 * Utilities backed by the idle-evicting MemoryCache.
 */
public class UtilitiesImpl extends MemoryCache implements Utilities
{
    public UtilitiesImpl(Context context)
    {
        // All cache behaviour comes from MemoryCache; this class adds only the Utilities type.
        super(context);
    }
}
