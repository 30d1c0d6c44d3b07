package com.nornera.android.core.schedulers.job_scheduler;

import android.content.Context;

import com.nornera.android.core.private_.ConfigManager;

import java.util.HashSet;
import java.util.Set;

/**
 * A unit of work run by {@link JobScheduler}. Its handler class declares a static
 * {@code Boolean onStartJob(Job)}. Each job is stored in its own ConfigManager bucket; saving it
 * also adds its key to the scheduler's stored key set, from which the scheduler restores it.
 */
public class Job
{
    /**
     * A key is this prefix plus the decimal id. toId strips the prefix by its length, so changing
     * the prefix orphans stored jobs.
     */
    private static final String KEY_PREFIX = "com.nornera.android.core.schedulers.job_scheduler.Job.";

    // The bucket and key under which JobScheduler keeps the stored job keys.
    private static final String SCHEDULER_BUCKET = "com.nornera.android.core.schedulers.job_scheduler.JobScheduler";
    private static final String KEY_SET = "key_set";

    private final int id;
    private String handlerClassName;
    private String description;
    private long interval;
    private int backoffPolicy;
    private long initialDelay;
    private long maxDelay;

    /**
     * Wall-clock time of the next alarm.
     */
    long mNextAlarm;
    int mNumTries;
    /**
     * 0 new, 1 scheduled, 2 in progress.
     */
    int mStatus;

    /**
     * @param interval      repeat interval in ms; 0 for a one-off job.
     * @param backoffPolicy 0 for linear retry delays, any other value for exponential ones.
     * @param initialDelay  delay of the first try in ms, the base of the retry delays.
     * @param maxDelay      longest retry delay in ms; 0 for no limit.
     */
    public Job(int id, Class<?> handlerClass, String description, long interval, int backoffPolicy,
               long initialDelay, long maxDelay)
    {
        this.id = id;
        // Only the class name is stored, so the handler is found again by name after a restore.
        this.handlerClassName = handlerClass.getName();
        this.description = description;
        this.interval = interval;
        this.backoffPolicy = backoffPolicy;
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
    }

    /**
     * Restores the job stored under the id.
     */
    Job(Context context, int id)
    {
        this.id = id;
        // Missing values read as null or 0. An id with no stored data therefore gives a job with
        // no handler class, no interval and status 0.
        ConfigManager.PrefsEditor bucket = ConfigManager.getInstance(context).getBucket(toKey(id));
        handlerClassName = bucket.getString("handler_class", null);
        description = bucket.getString("description", null);
        interval = bucket.getLong("interval", 0);
        backoffPolicy = bucket.getInt("backoff_policy", 0);
        initialDelay = bucket.getLong("initial_delay", 0);
        maxDelay = bucket.getLong("max_delay", 0);
        mNextAlarm = bucket.getLong("next_alarm", 0);
        mNumTries = bucket.getInt("num_tries", 0);
        mStatus = bucket.getInt("status", 0);
    }

    public static String toKey(int id)
    {
        return KEY_PREFIX + id;
    }

    public static int toId(String key)
    {
        // Throws if the key is shorter than the prefix or the rest is not an integer. The prefix
        // text itself is not checked.
        return Integer.parseInt(key.substring(KEY_PREFIX.length()));
    }

    public void save(Context context)
    {
        ConfigManager manager = ConfigManager.getInstance(context);
        manager.getBucket(toKey(id)).putString("handler_class", handlerClassName)
                .putString("description", description).putLong("interval", interval)
                .putInt("backoff_policy", backoffPolicy).putLong("initial_delay", initialDelay)
                .putLong("max_delay", maxDelay).putLong("next_alarm", mNextAlarm)
                .putInt("num_tries", mNumTries).putInt("status", mStatus).commit();

        ConfigManager.PrefsEditor scheduler = manager.getBucket(SCHEDULER_BUCKET);
        // Works on a copy and commits only when the key is new, so saving a known job again adds
        // no second commit.
        Set<String> keys = new HashSet<>(scheduler.getSet(KEY_SET, new HashSet<String>()));
        if (keys.add(toKey(id)))
        {
            scheduler.putSet(KEY_SET, keys).commit();
        }
    }

    /**
     * Removes the job's stored data; its key is dropped by the scheduler.
     */
    public void clear(Context context)
    {
        // After this, restoring the id gives the defaults: a null handler class, zero times and
        // status 0.
        ConfigManager.getInstance(context).getBucket(toKey(id)).clear();
    }

    /**
     * @return the handler class, or null when it is unknown or cannot be loaded.
     */
    public Class<?> getHandlerClass()
    {
        try
        {
            // A null name makes Class.forName throw, which also ends up here as null.
            return Class.forName(handlerClassName);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public int getId()
    {
        return id;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean isRecurring()
    {
        // Negative intervals also count as one-off.
        return interval > 0;
    }

    public long getInterval()
    {
        return interval;
    }

    public int getBackoffPolicy()
    {
        return backoffPolicy;
    }

    public long getInitialDelay()
    {
        return initialDelay;
    }

    public long getMaxDelay()
    {
        return maxDelay;
    }
}
