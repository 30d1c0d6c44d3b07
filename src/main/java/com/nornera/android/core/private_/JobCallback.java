package com.nornera.android.core.private_;

/**
 * The job path of CompatTaskScheduler (Android's JobScheduler), used on API levels above 25.
 */
public class JobCallback
{
}
