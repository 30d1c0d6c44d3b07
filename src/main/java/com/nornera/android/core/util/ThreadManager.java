/*
 * Holds process-wide executors and main-thread posting, created by the static initializer when the
 * class is first used. Ordinary work goes to an on-demand pool with no upper limit, and
 * high-priority work to a pool of 2 to 6 threads with a small queue. Delayed and periodic work
 * runs on one scheduling thread, and main-thread work goes to a Handler on the main looper.
 * shutdownExecutors stops and replaces the three executors but keeps the Handler.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides utility methods for thread handling.
 */
public final class ThreadManager {

	private static ThreadPoolExecutor mainPool;
    private static ThreadPoolExecutor imageLoaderPool;
	private static ScheduledExecutorService scheduledExecutor;
	private static Handler mainHandler;

    private static String threadNamePrefix = "CoreSdk";

    // Amount of time to wait after interruption for processing threads to finish
    private static final long TERMINATION_TIMEOUT_MS = 1000;

	static {
		initialize();
	}

	private ThreadManager() {
	}

    /**
     * highPriority selects imageLoaderPool, the bounded pool; otherwise the unbounded main pool is
     * used.
     */
    public static void execute(Runnable runnable, boolean highPriority) {
        if (highPriority) {
            imageLoaderPool.execute(runnable);
        } else {
            mainPool.execute(runnable);
        }
    }

    public static void submit(Runnable runnable) {
        // Anything the runnable throws is held in the returned Future, which is discarded here, so
        // it goes unreported; submitSafely passes it to a handler instead.
        mainPool.submit(runnable);
    }

    public static void submitSafely(final Runnable runnable, final Thread.UncaughtExceptionHandler handler) {
        mainPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable thr) {
                    // handler must be non-null for any runnable that can throw.
                    handler.uncaughtException(Thread.currentThread(), thr);
                }
            }
        });
    }

    public static <T> Future<T> submitCallable(Callable<T> callable) {
        return submitCallable(callable, false);
    }
	
	public static <T> Future<T> submitCallable(Callable<T> callable, boolean highPriority) {
		return highPriority ? imageLoaderPool.submit(callable) : mainPool.submit(callable);
	}

	public static void runOffMainThread(Runnable runnable) {
		// Off the main thread the runnable runs synchronously on the calling thread.
		if (Validator.isMainThread()) {
			submit(runnable);
		} else {
			runnable.run();
		}
	}

	public static void runOnMainThread(Runnable runnable) {
		// On the main thread it runs inline before this returns; elsewhere it is queued and this
		// returns at once.
		if (!Validator.isMainThread()) {
			postDelayed(runnable, 0, TimeUnit.MILLISECONDS);
		} else {
			runnable.run();
		}
	}

	public static void postToMainThread(Runnable runnable) {
		postDelayed(runnable, 0, TimeUnit.MILLISECONDS);
	}

	public static void postDelayed(Runnable runnable, long delay, TimeUnit timeUnit) {
		// Example: 2 SECONDS becomes 2000 ms; a zero or negative delay is posted with no delay.
		long millis = (timeUnit != TimeUnit.MILLISECONDS) ? timeUnit.toMillis(delay) : delay;
		if (millis > 0) {
			mainHandler.postDelayed(runnable, millis);
		} else {
			mainHandler.post(runnable);
		}
	}

	public static ScheduledFuture<?> scheduleDelayed(Runnable runnable, long delay, TimeUnit timeUnit) {
		// All scheduled work shares one thread, so a long task delays every other scheduled task.
		return scheduledExecutor.schedule(runnable, delay, timeUnit);
	}

	public static ScheduledFuture<?> scheduleMillis(Runnable runnable, long delayMs) {
		return scheduledExecutor.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
	}

	public static ScheduledFuture<?> scheduleAtFixedRate(Runnable runnable, long initialDelayMs, long periodMs) {
		// Runs on that same single thread; a run that takes longer than the period makes later
		// runs start late, and runs never overlap.
		return scheduledExecutor.scheduleAtFixedRate(runnable, initialDelayMs, periodMs, TimeUnit.MILLISECONDS);
	}

    /**
     * A {@link LinkedBlockingQueue} that rejects new entries once it holds more than one
     * @param <T>
     */
    private static class SingleSlotQueue<T> extends LinkedBlockingQueue<T> {

		private static final long SERIAL_VERSION_UID = -6903933921423432194L;

		@Override
		public boolean offer(@NonNull T object) {

			// Accepts while fewer than two items are queued, so the queue holds at most two; when
			// offer refuses, the pool starts another thread, up to six.
			if(size() > 1) return false;

			return super.offer(object);
		}
	}

    private static class BlockingRejectionHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            try {
                // Blocks the scheduling thread until a queue slot is available
                executor.getQueue().put(r);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void createExecutors() {
        // Core size 0 with a SynchronousQueue: each task goes to an idle thread or a new one, with
        // no queueing, and idle threads end after 60 s.
        mainPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new NamedThreadFactory(threadNamePrefix + "_MainPool"));
        // Once both core threads are busy, tasks go to the queue; when it refuses, extra threads
        // start up to 6, and beyond that the rejection handler takes the task.
        imageLoaderPool = new ThreadPoolExecutor(2, 6, 60L, TimeUnit.SECONDS, new SingleSlotQueue(), new NamedThreadFactory(threadNamePrefix + "_ImageLoader"), new BlockingRejectionHandler());
        // Single thread used for a scheduling tasks
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    }

	private static void initialize() {
        createExecutors();
	    mainHandler = new Handler(Looper.getMainLooper());
	}

    public static void shutdownExecutors() throws InterruptedException {
        // shutdownNow interrupts running tasks and drops queued ones, and each executor then gets
        // up to TERMINATION_TIMEOUT_MS to stop.
        mainPool.shutdownNow();
        // An interrupted wait propagates InterruptedException before the remaining executors are
        // shut down and before new ones are created.
        mainPool.awaitTermination(TERMINATION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        imageLoaderPool.shutdownNow();
        imageLoaderPool.awaitTermination(TERMINATION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        scheduledExecutor.shutdownNow();
        scheduledExecutor.awaitTermination(TERMINATION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        // New executors let the static methods keep working after a shutdown.
        createExecutors();
    }

    public static ThreadPoolExecutor createCachePool() {
        // Returns a new pool on each call; ThreadManager keeps no reference to it, so the caller
        // owns its shutdown.
        return new ThreadPoolExecutor(1, 5, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(threadNamePrefix + "_Cache"));
    }
}
