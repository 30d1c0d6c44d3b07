/*
 * Gives a key-value cache of files under a root directory, the app's cache directory by default,
 * by handing every call to an XmlFileStore built from start and end markers made from the tag.
 * Writes can go through a temporary file: getTempFile gives the file for the key plus ".temp", and
 * commit hands that temporary key and the real key to the store. Byte reads and writes catch
 * IOException and log a warning when logging is on. A failed read returns null and a failed write
 * is dropped.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.nornera.android.core.CoreConfig;
import com.nornera.android.core.log.LogTags;

import java.io.File;
import java.io.IOException;

public class KeyValueCache
{

    private static final String TAG = LogTags.getTag(KeyValueCache.class);
    /**
     * Appended to a key to name its temporary entry; getTempFile and commit must use the same
     * suffix so that commit finds the file written through getTempFile.
     */
    private static final String TEMP_SUFFIX = ".temp";
    private final XmlFileStore storage;

    public KeyValueCache(Context context, String tag)
    {
        this(context.getCacheDir(), tag);
    }

    public KeyValueCache(Context context, String tag, long maxSize)
    {
        this(context.getCacheDir(), tag, maxSize);
    }

    public KeyValueCache(File root, String tag)
    {
        // The tag is placed into both markers, so caches built with different tags give the store
        // different markers.
        storage = new XmlFileStore(root, "<" + tag + " name=\"", "\"><\\" + tag + ">");
    }

    public KeyValueCache(File root, String tag, long maxSize)
    {
        storage = new XmlFileStore(root, "<" + tag + " name=\"", "\"><\\" + tag + ">", maxSize);
    }

    public boolean contains(String key)
    {
        return storage.contains(key);
    }

    public File getFile(String key)
    {
        return storage.getFile(key);
    }

    public File getTempFile(String key)
    {
        return getFile(key + TEMP_SUFFIX);
    }

    public boolean commit(String key)
    {
        return storage.commit(key + TEMP_SUFFIX, key);
    }

    public String getString(String key)
    {
        return storage.getString(key);
    }

    @Nullable
    public byte[] getBytes(String key)
    {
        // Stays null when the store throws, so callers cannot tell a failed read from a missing
        // key.
        byte[] bytes = null;

        try
        {
            bytes = storage.getBytes(key);
        }
        catch (IOException e)
        {
            if (CoreConfig.isLoggingEnabled())
            {
                Log.w(TAG, "Reading the key '" + key + "' from the cache has failed", e);
            }
        }
        return bytes;
    }

    public void deleteFile(File file)
    {
        storage.deleteFile(file);
    }

    public void putBytes(String key, byte[] value)
    {
        try
        {
            // An IOException is only logged, so the caller gets no signal that the value was not
            // stored.
            storage.putBytes(key, value);
        }
        catch (IOException e)
        {
            if (CoreConfig.isLoggingEnabled())
            {
                Log.w(TAG, "Writing the key '" + key + "' from the cache has failed", e);
            }
        }
    }

    public void remove(String key)
    {
        storage.remove(key);
    }

    public void flush() throws InterruptedException
    {
        storage.flush();
    }

    /**
     * Only clear takes this object's lock; the other methods rely on whatever locking the store
     * itself does.
     */
    public synchronized void clear()
    {
        storage.clear();
    }

    public void setMaxSize(long maxSize)
    {
        this.storage.setMaxSize(maxSize);
    }

    public long getMaxSize()
    {
        return storage.getMaxSize();
    }

    public void setVersion(int version)
    {
        storage.setVersion(version);
    }
}
