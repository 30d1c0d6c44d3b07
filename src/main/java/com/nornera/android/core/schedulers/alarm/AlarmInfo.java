/*
 * Describes one alarm for AlarmHelper: the receiver class and action the broadcast targets, the
 * extras it carries, a delay before the first trigger and an optional repeat interval. Instances
 * come from the nested Builder, whose boxed latency and interval tell unset values from set ones.
 * fromRequest maps a TaskInfo onto that builder and adds an interval only for periodic tasks.
 */
package com.nornera.android.core.schedulers.alarm;

import android.content.BroadcastReceiver;
import android.os.Bundle;

import com.nornera.android.core.private_.TaskInfo;

public class AlarmInfo
{
    // Fields

    private String action;
    private Class<? extends BroadcastReceiver> receiver;
    private String description;

    /**
     * Milliseconds from enabling to the first trigger; AlarmHelper refuses a negative value and
     * sets nothing.
     */
    private long latency;
    /**
     * Repeat period in milliseconds; zero or below means the alarm fires once.
     */
    private long interval;

    private Bundle extras;

    // Initialization

    AlarmInfo(Builder builder)
    {
        // An unset builder value leaves the long at 0. A builder without setInterval therefore
        // yields a one-shot alarm, and one without setLatency fires at once.
        if (builder.latency != null)
        {
            latency = builder.latency;
        }

        if (builder.interval != null)
        {
            interval = builder.interval;
        }

        this.action = builder.action;
        this.receiver = builder.receiver;
        this.description = builder.description;
        this.extras = builder.extras;
    }

    /**
     * The alarm that AlarmScheduler sets for a task; only a periodic task gets its interval, so it
     * repeats.
     */
    @SuppressWarnings("unchecked")
    public static AlarmInfo fromRequest(TaskInfo info)
    {
        Builder builder = new Builder().setAction(info.getAction()).setExtras(info.getExtras())
                .setDescription(info.getDescription()).setLatency(info.getLatencyMillis())
                .setReceiver((Class<? extends BroadcastReceiver>) info.getAlarmReceiver());
        if (info.isPeriodic())
        {
            builder.setInterval(info.getIntervalMillis());
        }
        return builder.build();
    }

    // Generators

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        AlarmInfo alarmInfo = (AlarmInfo) o;

        // Extras are left out of both equals and hashCode, so alarms differing only in their
        // Bundle compare equal. Both methods cover the same five fields, which keeps them
        // consistent.
        return latency == alarmInfo.latency && interval == alarmInfo.interval &&
                (action != null ? action.equals(alarmInfo.action) : alarmInfo.action == null) &&
                (receiver != null ? receiver.equals(alarmInfo.receiver) : alarmInfo.receiver == null) &&
                (description != null ? description.equals(alarmInfo.description) : alarmInfo.description == null);
    }

    @Override
    public int hashCode()
    {
        int result = action != null ? action.hashCode() : 0;
        result = 31 * result + (receiver != null ? receiver.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        // Folds the 64-bit value into an int by xoring its high and low halves, the same mix
        // Long.hashCode uses.
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "AlarmInfo{" + "mAction='" + action + '\'' + ", mReceiver=" +
                (receiver != null ? receiver.getName() : "null") + ", mDescription='" + description + '\'' +
                ", mLatency=" + latency + ", mInterval=" + interval + ", mExtras=" + extras + '}';
    }

    // Getters & Setters

    public String getAction()
    {
        return action;
    }

    public Class<? extends BroadcastReceiver> getReceiver()
    {
        return receiver;
    }

    public String getDescription()
    {
        return description;
    }

    public long getInterval()
    {
        return interval;
    }

    public long getLatency()
    {
        return latency;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    /**
     * Any positive interval makes AlarmHelper call setRepeating; zero or a negative interval gives
     * a single alarm.
     */
    public boolean isRepeating()
    {
        return interval > 0;
    }

    // Builder

    public static class Builder
    {
        /**
         * Fields can be assigned directly as well as through the setters. latency has package
         * access, so outside this package it is set only through setLatency.
         */
        public String action;
        public Class<? extends BroadcastReceiver> receiver;
        public String description;
        Long latency;
        public Long interval;
        public Bundle extras;

        /**
         * Each call creates a new AlarmInfo from the builder's current values, so one builder can
         * produce several alarms.
         */
        public AlarmInfo build()
        {
            return new AlarmInfo(this);
        }

        public Builder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public Builder setReceiver(Class<? extends BroadcastReceiver> receiver)
        {
            this.receiver = receiver;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setLatency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public Builder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public Builder setExtras(Bundle extras)
        {
            this.extras = extras;
            return this;
        }
    }
}
