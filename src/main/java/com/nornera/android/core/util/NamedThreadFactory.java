package com.nornera.android.core.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates threads named after a prefix and a running number, e.g. "SDK_MainPool-1".
 */
public class NamedThreadFactory implements ThreadFactory
{
    private final String prefix;
    /**
     * Counts per factory instance; the first thread gets number 1, the next 2.
     */
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String prefix)
    {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        // incrementAndGet keeps numbers distinct when threads call at once; the new thread takes
        // its daemon flag and priority from the calling thread.
        return new Thread(runnable, prefix + "-" + count.incrementAndGet());
    }
}
