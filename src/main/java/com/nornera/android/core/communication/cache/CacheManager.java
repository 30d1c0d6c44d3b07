package com.nornera.android.core.communication.cache;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Handles everything related to disk caching of contents.
 */
public class CacheManager
{

	private final static String TAG = Logger.makeTag(CacheManager.class);

	private final DiskCache diskCache;

	public CacheManager(Context context, String cacheName)
	{
		// The two strings passed with the cache name wrap each entry's name, so caches with
		// different names keep separate entries in the same app cache directory.
		diskCache = new DiskCache(context.getCacheDir(), "<" + cacheName + " name=\"", "\"><\\" + cacheName +
				">");
	}

	/**
	 * Verify if a cache for a key/url is stored.
	 *
	 * @return Boolean showing if the key is cached or not.
	 */
	public boolean isCached(String key)
	{
		return diskCache.exists(key);
	}

	public File getFile(String key)
	{
		return diskCache.getFile(key);
	}

	public File getTempFile(String key)
	{
		// A download is first written under the key plus ".temp", so a partial body never shows up
		// under the real key.
		return getFile(key + ".temp");
	}

	public boolean setTempFileCompleted(String key)
	{
		// Moves the finished temp file onto the real key; the result reports whether the rename
		// succeeded.
		return diskCache.rename(key + ".temp", key);
	}

	public String getFilePath(String key)
	{
		return diskCache.getFilePath(key);
	}

	/**
	 * Returns the cached data for a certain url or key if it exists.
	 *
	 * @return The cached bytes, or null if reading the cache failed.
	 */
	@Nullable
	public byte[] get(String key)
	{
		byte[] data;
		try
		{
			data = diskCache.read(key);
		}
		catch (IOException e)
		{
			if (Environment.isCommunicationDebug())
			{
				Log.w(TAG, "Reading the key '" + key + "' from the cache has failed", e);
			}
			data = null;
		}
		return data;
	}

	public void put(File file)
	{
		diskCache.add(file);
	}

	/**
	 * Puts a key and its value for caching on the disk cache set on this instance.
	 */
	public void put(String key, byte[] value)
	{
		try
		{
			diskCache.write(key, value);
		}
		catch (IOException e)
		{
			if (Environment.isCommunicationDebug())
			{
				Log.w(TAG, "Writing the key '" + key + "' from the cache has failed", e);
			}
		}
	}

	/**
	 * Removes the specified key from the cache
	 */
	public void clear(String key)
	{
		diskCache.remove(key);
	}

	public void waitForCacheThreads() throws InterruptedException
	{
		diskCache.waitForThreads();
	}

	/**
	 * Synchronized on this manager, so two clear-all calls through the same instance never
	 * overlap.
	 */
	public synchronized void clear()
	{
		diskCache.clear();
	}

	public void setSizeLimit(long maxSize)
	{
		diskCache.setMaxSize(maxSize);
	}

	public long getSizeLimit()
	{
		return diskCache.getMaxSize();
	}

	public void setAutoTrimFrequency(int frequency)
	{
		diskCache.setTrimFrequency(frequency);
	}
}
