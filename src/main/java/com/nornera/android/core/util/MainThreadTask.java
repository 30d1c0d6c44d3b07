/*
 * Base for work that start runs on ThreadManager's main pool by calling doInBackground there,
 * after setting started. Results reach the main thread through post. finish sets the finished flag
 * and calls onFinished on whichever thread calls it.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadTask {

    private Handler handler;
    private boolean started;
    private boolean finished;

    protected MainThreadTask() {
        // Bound to the main looper, so the task can be constructed on any thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public final void start() {
        started = true;
        ThreadManager.submit(new Runnable() {
            @Override
            public void run() {
                doInBackground();
            }
        });
    }

    public abstract void doInBackground();

    public final void finish() {
        finished = true;
        onFinished();
    }

    protected void onFinished() {

    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    protected Handler getHandler() {
        return handler;
    }

    protected void post(Runnable runnable) {
        handler.post(runnable);
    }

}
