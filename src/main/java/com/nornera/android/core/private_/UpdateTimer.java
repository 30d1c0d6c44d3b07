/*
 * Schedules a repeating task whose timing survives restarts. The last run time, read from
 * SystemClock.elapsedRealtime, is stored in a preference bucket under the key prefix plus a fixed
 * name, and schedule uses it to delay the first run by whatever is left of the interval. Each run
 * records the new time before calling the listener, and a rejected schedule or a throwing run goes
 * to the listener's onError.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.ThreadManager;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;

public class UpdateTimer implements Scheduler
{
    private static final String TIMESTAMP_KEY = "LAST_UPDATE_TIMESTAMP";
    private static final long INITIAL_TIMESTAMP = 0;
    private static final String TAG = LogTags.getTag(UpdateTimer.class);

    private final String keyPrefix;
    private final Runnable task;
    private final Context context;
    private final UpdateListener listener;

    private long interval;
    private long lastRunTime;
    private ScheduledFuture<?> scheduledTask;

    public UpdateTimer(Context context, long intervalMillis, String keyPrefix, UpdateListener listener)
    {
        this.context = context;
        this.keyPrefix = keyPrefix;
        this.listener = listener;
        // Loads the stored time at construction; 0 means no run has been recorded for this prefix.
        this.lastRunTime = getReloaderConfig().getLong(getTimestampKey(), INITIAL_TIMESTAMP);
        this.interval = intervalMillis;
        this.task = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Update stored timestamp
                    lastRunTime = SystemClock.elapsedRealtime();
                    // Saved before onUpdate, so a run that throws still counts as the last run.
                    getReloaderConfig().putLong(getTimestampKey(), lastRunTime).commit();

                    if(UpdateTimer.this.listener != null)
                    {
                        UpdateTimer.this.listener.onUpdate();
                    }
                }
                catch (Throwable ex)
                {
                    UpdateTimer.this.listener.onError(ex);
                }
            }
        };
    }

    private String getTimestampKey()
    {
        return keyPrefix + TIMESTAMP_KEY;
    }

    @Override
    public void setInterval(long intervalMillis)
    {
        // Reschedules only on a real change; cancel(false) lets a running task finish, and the new
        // schedule still measures from the stored last run.
        if(this.interval != intervalMillis)
        {
            this.interval = intervalMillis;

            if(scheduledTask != null)
            {
                scheduledTask.cancel(false);
            }
            schedule();
        }
    }

    @Override
    public void schedule()
    {
        long diff = SystemClock.elapsedRealtime() - lastRunTime;

        /*
         *  diff < 0 : Invalid timestamp (System reboot or we are in the future)
         *  lastRunTime == 0 : It's the first run
         */

        if(diff < 0 || lastRunTime == 0)
        {
            // Treating the elapsed time as a full interval makes the delay below max(1, 0) = 1 ms,
            // so the task runs almost at once.
            diff = interval;
        }

        try
        {
            // The delay is what remains of the interval, e.g. an interval of 86,400,000 ms and a
            // last run 3,600,000 ms ago give 82,800,000 ms; an overdue run, where diff exceeds the
            // interval, is clamped to 1 ms.
            scheduledTask = ThreadManager.scheduleAtFixedRate(task, Math.max(1, interval - diff), interval);
        } catch (RejectedExecutionException r)
        {
            if(listener != null)
            {
                listener.onError(r);
            }
        }
    }

    @Override
    public void cancel()
    {
        if(scheduledTask != null)
        {
            scheduledTask.cancel(true);
        }
    }

    private ConfigManager.PrefsEditor getReloaderConfig()
    {
        return ConfigManager.getInstance(context).getBucket("com.nornera.android.core.config.CyclicReloader");
    }
}
