/*
 * Base task whose perform runs execute and passes any Throwable, errors included, to onError. A
 * task can also put itself on ThreadManager's scheduled executor after a randomized delay. One
 * static flag switches every instance between normal and fast delays.
 */
package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.CoreConfig;
import com.nornera.android.core.log.LogTags;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RetryingTask extends BaseTask {

    static final String LOG_TAG = LogTags.getTag(RetryingTask.class);

    private static final int DEFAULT_DELAY_SECONDS = 20;
    private static final int DEFAULT_JITTER_SECONDS = 10;
    private static final int FAST_DELAY_SECONDS = 2;
    private static final int FAST_JITTER_SECONDS = 2;

    private static AtomicBoolean fastRetry = new AtomicBoolean(false);

    public static void setFastRetry(boolean enabled) {
        fastRetry.set(enabled);
    }

    protected RetryingTask() {

    }

    @Override
    public void perform() {
        try {
            execute();
        } catch (Throwable t) {
            onError(t);
        }
    }

    /**
     * taskId appears only in the debug log.
     */
    public void scheduleWithDelay(String taskId) {
        long delay = fastRetry.get() ? FAST_DELAY_SECONDS : DEFAULT_DELAY_SECONDS;
        int jitter = fastRetry.get() ? FAST_JITTER_SECONDS : DEFAULT_JITTER_SECONDS;
        // nextInt(jitter + 1) makes the jitter inclusive, so normal delays are 20 to 30 s and fast
        // ones are 2 to 4 s.
        delay += new Random().nextInt(jitter + 1);

        if (CoreConfig.isDebugEnabled()) {
            Log.i(LOG_TAG, "Scheduling task " + taskId + " in " + delay + " seconds");
        }

        ThreadManager.scheduleDelayed(this, delay, TimeUnit.SECONDS);
    }

    protected abstract void execute();

    protected abstract void onError(Throwable throwable);

}
