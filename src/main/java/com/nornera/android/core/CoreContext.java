package com.nornera.android.core;

import android.content.Context;

/**
 * Holds the application context for the SDK's parts that are not handed one.
 */
public final class CoreContext
{
    private static volatile Context context;

    private CoreContext() {}

    /**
     * Keeps the application context of the given context; a null context is ignored.
     */
    public static void initialize(Context context)
    {
        // Until a non-null context arrives, getContext returns null; each later call replaces the
        // kept context.
        if (context != null)
        {
            // Keeps the application context rather than an activity, so no activity is held past
            // its life; the given context is kept only when it has no application context.
            Context application = context.getApplicationContext();
            CoreContext.context = application != null ? application : context;
        }
    }

    public static Context getContext()
    {
        return context;
    }
}
