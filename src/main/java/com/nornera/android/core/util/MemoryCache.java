/*
 * Keeps bitmaps in an LRU cache sized in bytes from the app's memory class and clears the cache
 * after a period of disuse. Every put and get records the access time. The first put after the
 * cache was idle starts a check on a worker thread. That check repeats until the cache has gone
 * unused for longer than the idle threshold, then empties it.
 */
package com.nornera.android.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.util.LruCache;

import com.nornera.android.core.log.LogTags;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MemoryCache implements ImageCache
{

  private static final String TAG = LogTags.getTag(ImageCache.class);

  private static final int IDLE_THRESHOLD_MS = 2 * 60 * 1000; // 2 minutes
  private static final int CHECK_INTERVAL_MS = 2 * IDLE_THRESHOLD_MS; // 4 minutes

  /**
   * Read only when a BitmapLruCache is constructed and shared by every instance, so
   * setMemoryPercent affects only caches created afterwards.
   */
  private static int memoryPercent = 7; // Default to 7% of app memory

  private LruCache<String, Bitmap> cache;
  /**
   * True while an eviction check is pending on the worker thread.
   */
  private AtomicBoolean scheduled;
  private WorkerThread thread;
  /**
   * Null until the first put or get; the eviction check does nothing while it is null.
   */
  private Long lastAccessTime;

  public MemoryCache(Context context)
  {
    try
    {
      cache = new BitmapLruCache(context);
      scheduled = new AtomicBoolean();
      thread = new WorkerThread("InLocoMemoryCache");
    }
    catch (Throwable e)
    {
      // Leaves the cache unavailable if creating it fails
    }
  }

  @Override
  public Bitmap put(String key, Bitmap bitmap)
  {
    lastAccessTime = SystemClock.elapsedRealtime();

    // Only the put that flips the flag starts a check chain, so a chain already in progress is not
    // duplicated.
    if (this.scheduled.compareAndSet(false, true))
    {
      scheduleEviction();
    }
    if (cache != null)
    {

      return cache.put(key, bitmap);
    }
    else
    {
      return null;
    }
  }

  @Override
  public Bitmap get(String key)
  {
    lastAccessTime = SystemClock.elapsedRealtime();
    if (cache != null)
    {
      return cache.get(key);
    }
    else
    {
      return null;
    }
  }

  private void scheduleEviction()
  {
    // The thread must be started before posting, otherwise the runnable is dropped
    thread.start();

    thread.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        if (lastAccessTime != null)
        {
          Long msSinceLastUse = SystemClock.elapsedRealtime() - lastAccessTime;
          // The expected value is whether the cache is idle. For example, at a check 4 minutes in
          // with the last access 5 minutes ago, the expected value true matches, so the flag
          // resets and the cache clears. With the last access 1 minute ago, false does not match,
          // so the check is reposted.
          if (scheduled.compareAndSet(msSinceLastUse > IDLE_THRESHOLD_MS, false))
          {
            MemoryCache.this.clear();
          }
          else
          {
            thread.postDelayed(this, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
          }
        }
      }
    }, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
  }

  @Override
  public void clear()
  {
    cache.evictAll();
  }

  @Override
  public void setMemoryPercent(int percent)
  {
    memoryPercent = percent;
  }

  private static class BitmapLruCache extends LruCache<String, Bitmap>
  {

    private static final int MAX_CACHE_BYTES = 10 * 1024 * 1024; // Currently 10Mb

    BitmapLruCache(Context context)
    {
      super(computeCacheSize(context));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap)
    {
      return getBitmapSize(key, bitmap);
    }

    protected int getBitmapSize(String key, Bitmap bitmap)
    {
      // Sizes are in bytes, so the LRU limit set by computeCacheSize is a byte budget.
      return bitmap.getByteCount();
    }

    private static int computeCacheSize(Context context)
    {
      int memoryCacheSize;

      if (context != null)
      {
        final ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        // The memory class is in megabytes. For example, 64 MB at 7% gives 1048576 × 64 × 7 / 100
        // = 4697620 bytes. A large heap of 256 MB gives about 18.8 MB, which the 10 MB cap reduces
        // to 10485760 bytes.
        int memoryClass = am.getMemoryClass();
        if (largeHeap)
        {
          memoryClass = am.getLargeMemoryClass();
        }
        // Use more memory if the app has large heap specification
        memoryCacheSize = (int) (1024L * 1024 * memoryClass * memoryPercent / 100.0);

        // Caps the cache size at MAX_CACHE_BYTES
        memoryCacheSize = Math.min(memoryCacheSize, MAX_CACHE_BYTES);
      }
      else
      {
        // Without a context the memory class is unknown, so the cap itself is used.
        memoryCacheSize = MAX_CACHE_BYTES;
      }

      return memoryCacheSize;
    }
  }
}
