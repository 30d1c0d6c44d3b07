/*
 * Keeps a set of persisted Job objects and runs each through an AlarmHelper alarm whose extras
 * carry the job's key back to onReceive. On firing, the job's handler is called reflectively if
 * the condition checker passes; otherwise the job is retried with linear or exponential backoff,
 * or cancelled if no alarm can be set. While any job has status 2, a repeating recovery alarm
 * under id 1 stays set. That alarm and construction both call rescheduleStoredJobs to pick up jobs
 * left at status 0 or overdue. Job keys are saved in a preference bucket, and each Job saves its
 * own state.
 */
package com.nornera.android.core.schedulers.job_scheduler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreReceiver;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ConfigManager;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.alarm.AlarmInfo;
import com.nornera.android.core.util.TimeUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Simple JobScheduler that saves and restores {@link Job} instances.
 */
public class JobScheduler
{

    // Constants & Enums

    private static final String TAG = LogTags.getTag(JobScheduler.class);

    /**
     * Ten minutes, used as both the first delay and the repeat period of the recovery alarm.
     */
    @VisibleForTesting
    static final long RECOVERY_INTERVAL = TimeUnit.MINUTES.toMillis(10);

    /**
     * Extra under which each job alarm carries Job.toKey of the job id; onReceive reads it to find
     * the job.
     */
    private static final String EXTRA_JOB_KEY = "job_key";

    // Fields

    private static JobScheduler instance;
    private Context context;

    /**
     * Jobs by key string. Being a ConcurrentHashMap, the keySet loops below can keep going while
     * cancelJob removes entries.
     */
    @AccessedByTests
    private Map<String, Job> jobs;

    @AccessedByTests
    private JobConditionChecker conditionChecker;

    // Initialization

    @VisibleForTesting
    protected JobScheduler(Context context)
    {
        // Use ApplicationContext to avoid leaks
        this.context = context.getApplicationContext();

        conditionChecker = new JobConditionChecker();

        // Recover jobs
        restoreJobs(loadJobKeys());
        // Runs after restoreJobs so the map already holds every saved job before retries are
        // scheduled.
        rescheduleStoredJobs();
    }

    /**
     * Only the first caller's context is used, reduced to its application context.
     */
    public static synchronized JobScheduler getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new JobScheduler(context);
        }
        return instance;
    }

    // Static Methods

    /**
     * Use on Receiver class
     */
    public static void onReceive(Context context, Intent intent)
    {
        JobScheduler.getInstance(context).onReceive(intent);
    }

    @VisibleForTesting
    public void onReceive(Intent intent)
    {
        if (intent != null)
        {
            String key = intent.getStringExtra(EXTRA_JOB_KEY);

            // The job alarm carries the job's key in its extras.
            if (key != null && jobs.containsKey(key))
            {
                Job job = jobs.get(key);

                if (job != null)
                {
                    if (conditionChecker.areConditionsMet(context, job))
                    {
                        // Keep a recovery alarm set while the job runs.
                        enableRecoveryAlarm();
                        if (invokeStartJob(job.getHandlerClass(), job))
                        {
                            if (job.isRecurring())
                            {
                                // Set next alarm time counted from now
                                job.mNextAlarm = TimeUtils.elapsedToWallClock(SystemClock.elapsedRealtime()
                                        + job.getInterval());
                            }
                            setJobStatus(job, 2);
                        }
                        else
                        {
                            // The job did not start; handle it as finished.
                            handleJobAlarm(job.getId());
                        }
                    }
                    else
                    {
                        rescheduleOrCancel(job);
                    }
                }
            }
        }
    }

    // Job Handling

    private void handleJobAlarm(int jobId)
    {
        String id = Job.toKey(jobId);

        if (jobs.containsKey(id))
        {
            Job job = jobs.get(id);

            if (job != null)
            {
                // A recurring job resets its tries and is marked as scheduled again
                if (job.isRecurring())
                {
                    job.mNumTries = 0;
                    setJobStatus(job, 1);
                }
                // A one-off job is cancelled
                else
                {
                    cancelJob(job.getId());
                }
            }
        }

        /*
        If a job is still in progress keep the
        recovery alarm set.
         */
        if (hasJobInProgress())
        {
            enableRecoveryAlarm();
        }
        // Otherwise cancel it
        else
        {
            cancelRecoveryAlarm();
        }
    }

    public static void cancel(Context context, int jobId)
    {
        getInstance(context).cancelJob(jobId);
    }

    /**
     * Disables the job's alarm, has the job clear its own stored state, then removes it and
     * rewrites the saved key set, so it is not restored on the next start.
     */
    private void cancelJob(int jobId)
    {
        String id = Job.toKey(jobId);

        if (jobs.containsKey(id))
        {
            Job job = jobs.get(id);

            if (job != null)
            {
                AlarmHelper.disableAlarm(context, jobId);

                job.clear(context);

                jobs.remove(id);
                saveJobKeys();
            }
        }
    }

    static void cancelAllJobs(Context context)
    {
        getInstance(context).cancelAllJobs();
    }

    /**
     * Unlike cancelJob, this does not rewrite the key set; clearPreferences empties the whole
     * bucket afterwards.
     */
    private void cancelAllJobs()
    {
        // Release all alarms
        for (String id : jobs.keySet())
        {
            Job job = jobs.get(id);

            if (job != null)
            {
                AlarmHelper.disableAlarm(context, job.getId());
                job.clear(context);
            }
        }

        cancelRecoveryAlarm();
        jobs.clear();
        clearPreferences();
    }

    public static void onReceiveRecovery(Context context)
    {
        getInstance(context).onReceiveRecovery();
    }

    @VisibleForTesting
    public void onReceiveRecovery()
    {
        // Try to reschedule stored jobs
        rescheduleStoredJobs();
    }

    // Callbacks

    private void cancelRecoveryAlarm()
    {
        // The recovery alarm always uses alarm id 1.
        AlarmHelper.disableAlarm(context, 1);
    }

    /**
     * getDeclaredMethod searches only the handler class itself, and the method is invoked with no
     * receiver, so it must be a static onStartJob(Job). A missing method, an instance method, a
     * thrown exception or a null result all leave this at false.
     */
    private boolean invokeStartJob(Class<?> clazz, Job job)
    {
        boolean isStarted = false;

        try
        {
            Method method = clazz.getDeclaredMethod("onStartJob", Job.class);
            method.setAccessible(true);
            isStarted = (Boolean) method.invoke(null, job);
        }
        catch (Throwable throwable)
        {
            // A missing or failing handler counts as not started
        }

        return isStarted;
    }

    // Rescheduling

    private void setJobStatus(Job job, int status)
    {
        job.mStatus = status;
        job.save(context);
    }

    /**
     * Handle jobs that could not be processed.
     * Schedule a retry if possible.
     * Otherwise cancel the job.
     */
    private void rescheduleOrCancel(Job job)
    {
        if (!scheduleRetry(job))
        {
            cancelJob(job.getId());
        }
    }

    @VisibleForTesting
    boolean scheduleRetry(Job job)
    {
        boolean success = false;

        // Increment number of tries so that delay will be calculated correctly
        job.mNumTries++;

        long delay;

        // Compute delay
        if (job.getBackoffPolicy() == 0)
        {
            delay = computeLinearDelay(job);
        }
        else
        {
            delay = computeExponentialDelay(job);
        }

        // Set maximum delay if appropriate
        if (job.getMaxDelay() > 0 && delay > job.getMaxDelay())
        {
            delay = job.getMaxDelay();
        }

        // Enable jobAlarm
        if (enableJobAlarm(job, delay))
        {
            // Set next alarm time
            job.mNextAlarm = TimeUtils.elapsedToWallClock(delay + SystemClock.elapsedRealtime());
            // Mark the job as scheduled
            setJobStatus(job, 1);
            // Success
            success = true;
        }

        return success;
    }

    /**
     * The alarm id is the job id, so a new alarm for a job replaces its earlier one. A recurring
     * job's alarm repeats at the job's interval after the first delay.
     */
    private boolean enableJobAlarm(Job job, long delay)
    {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_JOB_KEY, Job.toKey(job.getId()));
        AlarmInfo.Builder builder = new AlarmInfo.Builder().setExtras(extras)
                .setAction("com.nornera.android.9YYWSTGWKXE6QF8UUAYJ")
                .setDescription(job.getDescription()).setReceiver(CoreReceiver.class)
                .setLatency(delay);

        // Add interval if the job is recurring
        if (job.isRecurring())
        {
            builder.setInterval(job.getInterval());
        }

        AlarmInfo alarmInfo = builder.build();

        // Enable Alarm
        return AlarmHelper.enableAlarm(context, job.getId(), alarmInfo);
    }

    /**
     * Re-enabling replaces any recovery alarm already set, so each call pushes the next firing ten
     * minutes out.
     */
    private void enableRecoveryAlarm()
    {
        AlarmInfo alarmInfo = new AlarmInfo.Builder().setAction("com.nornera.android.O4B3O4NJHA6745W3VSFO")
                .setReceiver(CoreReceiver.class)
                .setDescription("Recovery Alarm").setLatency(RECOVERY_INTERVAL)
                .setInterval(RECOVERY_INTERVAL).build();

        AlarmHelper.enableAlarm(context, 1, alarmInfo);
    }

    /**
     * Doubles with each try after the first: with 5000 ms, tries 1, 2 and 3 give 5000, 10000 and
     * 20000. Zero tries give 0.
     */
    private long computeExponentialDelay(Job job)
    {
        return job.mNumTries >= 1 ? (long) (job.getInitialDelay() * Math.pow(2, job.mNumTries - 1)) : 0;
    }

    /**
     * Grows by the initial delay per try: with 5000 ms, tries 1, 2 and 3 give 5000, 10000 and
     * 15000.
     */
    private long computeLinearDelay(Job job)
    {
        return job.mNumTries >= 1 ? job.getInitialDelay() * job.mNumTries : 0;
    }

    // Persistence

    private static ConfigManager.PrefsEditor getPreferencesEntry(Context context)
    {
        return ConfigManager.getInstance(context)
                .getBucket("com.nornera.android.core.schedulers.job_scheduler.JobScheduler");
    }

    private void saveJobKeys()
    {
        ConfigManager.PrefsEditor entry = getPreferencesEntry(context);
        // Only the keys go here; each job's status and times are saved through job.save.
        entry.putSet("key_set", jobs.keySet()).commit();
    }

    private Set<String> loadJobKeys()
    {
        ConfigManager.PrefsEditor entry = getPreferencesEntry(context);
        return entry.getSet("key_set", new HashSet<String>());
    }

    private void clearPreferences()
    {
        getPreferencesEntry(context).clear();
    }

    /**
     * Replaces the map outright with one Job per saved key, built from the context and the id
     * parsed by Job.toId.
     */
    private void restoreJobs(Set<String> keys)
    {
        jobs = new ConcurrentHashMap<>();
        for (String id : keys)
        {
            Job job = new Job(context, Job.toId(id));
            jobs.put(id, job);
        }
    }

    private void rescheduleStoredJobs()
    {
        for (String id : jobs.keySet())
        {
            Job job = jobs.get(id);

            if (job != null)
            {
                if (job.mStatus == 0)
                {
                    rescheduleOrCancel(job);
                }
                else if (job.mNextAlarm < System.currentTimeMillis())
                {
                    rescheduleOrCancel(job);
                }
            }
        }
    }

    // Getters & Setters

    private boolean hasJobInProgress()
    {
        boolean hasJob = false;
        for (String id : jobs.keySet())
        {
            Job job = jobs.get(id);
            if (job != null)
            {
                if (job.mStatus == 2)
                {
                    hasJob = true;
                    break;
                }
            }
        }
        return hasJob;
    }

    // To Be Used Only In Tests

    @VisibleForTesting
    public static void reset(Context context)
    {
        if (instance != null)
        {
            cancelAllJobs(context);
            instance.jobs = null;
        }
        AlarmHelper.reset();
        instance = null;
    }
}
