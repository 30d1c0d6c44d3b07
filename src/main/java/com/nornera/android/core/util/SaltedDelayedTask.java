package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.log.LogTags;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry point for task execution.
 */

public abstract class SaltedDelayedTask extends BaseTask
{

    static final String TAG = LogTags.getTag(SaltedDelayedTask.class);

    /**
     * Adds a salt of 0 to 10 seconds on the execution of the task (0 to 2 seconds in debug mode). In release mode it
     * will set a minimum delay to run of 20 seconds. In debug mode, it will set a minimum of 2 seconds.
     */
    private static AtomicBoolean debugEnabled = new AtomicBoolean(false);

    /**
     * Sets debug enabled for this task
     *
     * @param enabled if the shorter debug delays must be used or not
     */
    public static void setDebugEnabled(boolean enabled)
    {
        debugEnabled.set(enabled);
    }

    @Override
    public void execute()
    {
        // Try to run delayed execution of the desired task
        try
        {
            // The Throwable catch routes every failure, including Errors, to onError, so nothing
            // escapes onto the pool thread.
            runDelayed();
        }
        catch (Throwable t) // If unable to proceed for some reason...
        {
            onError(t);
        }
    }

    // Override this method with the task to be executed with the random delay
    protected abstract void runDelayed();

    // Override this method in order to give a fallback in case of error in the task execution.
    // If there's no need to handle it, just override it as an empty block.
    protected abstract void onError(Throwable throwable);

    /**
     * The default constructor for tasks that extends this class
     */
    protected SaltedDelayedTask()
    {
    }

    /**
     * Run this task in the {@link ThreadManager}
     *
     * @param taskId the id of the task, used for debug purposes only.
     */
    public void start(String taskId)
    {
        // In release mode the delay is 20 s plus 0 to 10 s, so 20 to 30 s. In debug mode it is 2 s
        // plus 0 to 2 s, so 2 to 4 s.
        long baseDelay = debugEnabled.get() ? 2 : 20;
        // nextInt's bound is exclusive, hence the + 1 so that the upper salt value can occur.
        long randomSalt = new Random().nextInt((debugEnabled.get() ? 2 : 10) + 1);
        long delay = baseDelay + randomSalt;
        if (Environment.isCommunicationDebug())
        {
            Log.i(TAG, "Scheduling task " + taskId + " in " + delay + " seconds");
        }
        ThreadManager.scheduleDelayed(this, delay, TimeUnit.SECONDS);
    }
}
