/*
 * Holds the settings for one task in a form shared by the job and alarm paths. A TaskInfo can only
 * be made through TaskInfoBuilder, whose boxed fields record whether each value was set; the
 * private constructor replaces each unset number or flag with a default (0, false, BACKOFF_LINEAR
 * or NETWORK_NONE) and copies reference fields as they are. After building, only getters are
 * exposed, and equals and hashCode use every field except extras.
 */
package com.nornera.android.core.private_;

import android.os.Bundle;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A container class that holds information about a task. Should be used when scheduling a task. This class is
 * the means to unite the job and alarm APIs under a common structure.
 */
public class TaskInfo
{
    /**
     * Values for backoffPolicy, checked at compile time through the BackoffPolicy annotation;
     * BACKOFF_LINEAR is also the value used when the builder leaves the policy unset.
     */
    public static final int                BACKOFF_LINEAR      = 0;
    public static final int                BACKOFF_EXPONENTIAL = 1;
    /**
     * Values for networkType, checked through NetworkType; NETWORK_NONE is the value used when
     * none is set.
     */
    public static final int                NETWORK_NONE        = 0;
    public static final int                NETWORK_ANY         = 1;
    public static final int                NETWORK_UNMETERED   = 2;
    public static final int                NETWORK_CONNECTED   = 3;
    /**
     * Repeat interval in milliseconds; 0 when the builder did not set it.
     */
    private             long               intervalMillis;
    /**
     * Delay before the first run in milliseconds; 0 when unset.
     */
    private             long               latencyMillis;
    private             String             action;
    private             Bundle             extras;
    /**
     * Id used by CompatTaskScheduler for the alarm path; it defaults to 0, so two tasks that both
     * leave it unset share alarm id 0 and replace each other there.
     */
    private             int                alarmCode;
    private             String             description;
    private             Class<?>           alarmReceiver;
    /**
     * Id for the job path; 0 when unset, like alarmCode.
     */
    private             int                jobId;
    @TaskInfo.BackoffPolicy
    private             int                backoffPolicy;
    @TaskInfo.NetworkType
    private             int                networkType;
    private             boolean            periodic;
    /**
     * Upper limit on delay in milliseconds; 0 when unset.
     */
    private             long               maxExecutionDelay;
    private             boolean            requiresCharging;
    private             Class<?>           jobServiceClass;

    /**
     * Each boxed builder value that is null falls back to a default. For example, a builder with
     * only setLatencyMillis(5000) gives latency 5000, interval 0, alarmCode 0, jobId 0, linear
     * backoff, NETWORK_NONE, periodic false and requiresCharging false.
     */
    private TaskInfo(TaskInfoBuilder builder)
    {
        intervalMillis = builder.intervalMillis != null ? builder.intervalMillis : 0;
        latencyMillis = builder.latencyMillis != null ? builder.latencyMillis : 0;
        action = builder.action;
        // The same Bundle object the builder holds, so changes made to that Bundle after build
        // show through getExtras.
        extras = builder.extras;
        alarmCode = builder.alarmCode != null ? builder.alarmCode : 0;
        description = builder.description;
        // Class references are kept as given and may be null when never set.
        alarmReceiver = builder.alarmReceiver;
        jobId = builder.jobId != null ? builder.jobId : 0;
        backoffPolicy = builder.backoffPolicy != null ? builder.backoffPolicy : BACKOFF_LINEAR;
        networkType = builder.networkType != null ? builder.networkType : NETWORK_NONE;
        periodic = builder.periodic != null ? builder.periodic : false;
        maxExecutionDelay = builder.maxExecutionDelay != null ? builder.maxExecutionDelay : 0;
        requiresCharging = builder.requiresCharging != null ? builder.requiresCharging : false;
        jobServiceClass = builder.jobServiceClass;
    }

    public int getJobId()
    {
        return jobId;
    }

    public long getIntervalMillis()
    {
        return intervalMillis;
    }

    public long getLatencyMillis()
    {
        return latencyMillis;
    }

    public String getAction()
    {
        return action;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    public int getAlarmCode()
    {
        return alarmCode;
    }

    public String getDescription()
    {
        return description;
    }

    public Class<?> getAlarmReceiver()
    {
        return alarmReceiver;
    }

    public int getBackoffPolicy()
    {
        return backoffPolicy;
    }

    /**
     * Annotated with NetworkType so lint checks callers against the four NETWORK_ constants.
     */
    @NetworkType
    public int getNetworkType()
    {
        return networkType;
    }

    public boolean isPeriodic()
    {
        return periodic;
    }

    public long getMaxExecutionDelay()
    {
        return maxExecutionDelay;
    }

    public boolean isRequiresCharging()
    {
        return requiresCharging;
    }

    public Class<?> getJobServiceClass()
    {
        return jobServiceClass;
    }

    /**
     * extras is not compared here, nor used by hashCode, so two TaskInfo objects that differ only
     * in extras are equal and have the same hash code.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaskInfo taskInfo = (TaskInfo) o;

        // Primitive fields are compared by value first; the reference fields follow with null-safe
        // checks.
        if (intervalMillis != taskInfo.intervalMillis) return false;
        if (latencyMillis != taskInfo.latencyMillis) return false;
        if (alarmCode != taskInfo.alarmCode) return false;
        if (jobId != taskInfo.jobId) return false;
        if (backoffPolicy != taskInfo.backoffPolicy) return false;
        if (networkType != taskInfo.networkType) return false;
        if (periodic != taskInfo.periodic) return false;
        if (maxExecutionDelay != taskInfo.maxExecutionDelay) return false;
        if (requiresCharging != taskInfo.requiresCharging) return false;
        // Two null actions count as equal; a null and a non-null action do not.
        if (action != null ? !action.equals(taskInfo.action) : taskInfo.action != null) return false;
        if (description != null ? !description.equals(taskInfo.description) : taskInfo.description != null)
            return false;
        // Class objects are compared with equals, so the same receiver class matches.
        if (alarmReceiver != null ? !alarmReceiver.equals(taskInfo.alarmReceiver) :
                taskInfo.alarmReceiver != null)
            return false;
        // The last null-safe check gives the result directly, so all compared fields must match
        // for true.
        return jobServiceClass != null ? jobServiceClass.equals(taskInfo.jobServiceClass) :
                taskInfo.jobServiceClass == null;

    }

    @Override
    public int hashCode()
    {
        // Folds each long into an int by XORing its high and low halves; for example,
        // intervalMillis 5000 has a zero high half and contributes 5000.
        int result = (int) (intervalMillis ^ (intervalMillis >>> 32));
        result = 31 * result + (int) (latencyMillis ^ (latencyMillis >>> 32));
        result = 31 * result + (action != null ? action.hashCode() : 0);
        // The hash must use only fields that equals compares, so a field added to one of these
        // methods has to be added to the other.
        result = 31 * result + alarmCode;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (alarmReceiver != null ? alarmReceiver.hashCode() : 0);
        result = 31 * result + jobId;
        result = 31 * result + backoffPolicy;
        result = 31 * result + networkType;
        // Booleans add 1 for true and 0 for false.
        result = 31 * result + (periodic ? 1 : 0);
        result = 31 * result + (int) (maxExecutionDelay ^ (maxExecutionDelay >>> 32));
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (jobServiceClass != null ? jobServiceClass.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Unlike equals and hashCode, the text includes extras.
        return "TaskInfo{" +
                "interval=" + intervalMillis +
                ", latency=" + latencyMillis +
                ", action='" + action + '\'' +
                ", extras=" + extras +
                ", alarmCode=" + alarmCode +
                ", description='" + description + '\'' +
                ", alarmReceivingClass=" + alarmReceiver +
                ", jobId=" + jobId +
                ", backoffPolicy=" + backoffPolicy +
                ", networkType=" + networkType +
                ", periodic=" + periodic +
                ", maxExecutionDelay=" + maxExecutionDelay +
                ", requiresCharging=" + requiresCharging +
                ", jobServiceClass=" + jobServiceClass +
                '}';
    }

    /**
     * SOURCE retention means these annotations only guide lint; at runtime the builder accepts any
     * int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BACKOFF_LINEAR, BACKOFF_EXPONENTIAL})
    public @interface BackoffPolicy
    {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NETWORK_NONE, NETWORK_ANY, NETWORK_UNMETERED, NETWORK_CONNECTED})
    public @interface NetworkType
    {
    }

    /**
     * A set of parameters that make up a {@link TaskInfo}
     * The class wants to be as flexible as possible. When the Alarm API is used, then fields that can't be set
     * are ignored
     */
    public static class TaskInfoBuilder
    {

        private String             action;
        private Class<?>           alarmReceiver;
        private Bundle             extras;
        private String             description;
        /**
         * Boxed types let null mean not set, which the TaskInfo constructor turns into a default.
         */
        private Long               intervalMillis;
        private Long               latencyMillis;
        private Integer            backoffPolicy;
        private Integer            networkType;
        private Long               maxExecutionDelay;
        private Integer            alarmCode;
        private Integer            jobId;
        private Class<?>           jobServiceClass;
        private Boolean            requiresCharging;
        private Boolean            periodic;

        /**
         * Each setter overwrites the earlier value and returns this builder, so the last call wins
         * when a field is set twice.
         */
        public TaskInfoBuilder setJobId(int jobId)
        {
            this.jobId = jobId;
            return this;
        }

        public TaskInfoBuilder setIntervalMillis(long intervalMillis)
        {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public TaskInfoBuilder setLatencyMillis(long latencyMillis)
        {
            this.latencyMillis = latencyMillis;
            return this;
        }

        public TaskInfoBuilder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public TaskInfoBuilder setAlarmReceiver(Class<?> alarmReceiver)
        {
            this.alarmReceiver = alarmReceiver;
            return this;
        }

        /**
         * The Bundle is stored by reference and is not copied here or in build.
         */
        public TaskInfoBuilder setExtras(Bundle extras)
        {
            this.extras = extras;
            return this;
        }

        public TaskInfoBuilder setAlarmCode(int alarmCode)
        {
            this.alarmCode = alarmCode;
            return this;
        }

        public TaskInfoBuilder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        /**
         * Lint limits the argument to BACKOFF_LINEAR or BACKOFF_EXPONENTIAL.
         */
        public TaskInfoBuilder setBackoffPolicy(@BackoffPolicy int backoffPolicy)
        {
            this.backoffPolicy = backoffPolicy;
            return this;
        }

        /**
         * Lint limits the argument to the four NETWORK_ constants.
         */
        public TaskInfoBuilder setNetworkType(@NetworkType int networkType)
        {
            this.networkType = networkType;
            return this;
        }

        public TaskInfoBuilder setPeriodic(boolean periodic)
        {
            this.periodic = periodic;
            return this;
        }

        public TaskInfoBuilder setMaxExecutionDelay(long maxExecutionDelay)
        {
            this.maxExecutionDelay = maxExecutionDelay;
            return this;
        }

        public TaskInfoBuilder setRequiresCharging(boolean requiresCharging)
        {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public TaskInfoBuilder setJobServiceClass(Class<?> jobServiceClass)
        {
            this.jobServiceClass = jobServiceClass;
            return this;
        }

        /**
         * Each call makes a new TaskInfo from the builder's current values, so one builder can
         * produce several tasks, all sharing any Bundle it holds.
         */
        public TaskInfo build()
        {
            return new TaskInfo(this);
        }

    }
}
