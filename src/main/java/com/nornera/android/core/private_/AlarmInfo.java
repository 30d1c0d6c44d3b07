package com.nornera.android.core.private_;

import android.os.Bundle;

/**
 * The alarm that AlarmScheduler sets for a task: the receiver and action of its broadcast, its
 * extras, the delay and, when repeating, the interval.
 */
public class AlarmInfo
{
    private final Class<?> receiverClass;
    private final String action;
    private final Bundle extras;
    private final long latency;
    private final long interval;
    private final boolean repeating;

    AlarmInfo(Class<?> receiverClass, String action, Bundle extras, long latency, long interval, boolean repeating)
    {
        this.receiverClass = receiverClass;
        this.action = action;
        this.extras = extras;
        this.latency = latency;
        this.interval = interval;
        this.repeating = repeating;
    }

    public static AlarmInfo fromRequest(TaskInfo info)
    {
        return new AlarmInfo(info.getAlarmReceiver(), info.getAction(), info.getExtras(), info.getLatencyMillis(),
                             info.getIntervalMillis(), info.isPeriodic());
    }

    public Class<?> getReceiverClass()
    {
        return receiverClass;
    }

    public String getAction()
    {
        return action;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    public long getLatency()
    {
        return latency;
    }

    public long getInterval()
    {
        return interval;
    }

    public boolean isRepeating()
    {
        return repeating;
    }
}
