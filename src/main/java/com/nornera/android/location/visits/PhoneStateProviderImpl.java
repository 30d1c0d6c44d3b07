package com.nornera.android.location.visits;

import android.content.Context;

import com.nornera.android.core.private_.TaskScheduler;

/**
 * {@link PhoneStateProvider} over the app's context and the core's task scheduler.
 */
public class PhoneStateProviderImpl implements PhoneStateProvider
{
    private final Context context;
    private final TaskScheduler taskScheduler;

    public PhoneStateProviderImpl(Context context, TaskScheduler taskScheduler)
    {
        // Stores both references as given; neither is checked for null.
        this.context = context;
        this.taskScheduler = taskScheduler;
    }
}
