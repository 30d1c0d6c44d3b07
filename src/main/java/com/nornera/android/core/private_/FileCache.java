/*
 * Maps string keys to files in one folder and leaves the byte format to the subclass's writeEntry
 * and readEntry. A file name joins a hashed prefix and suffix, the current version and a hashed
 * key, so listing by the prefix finds this cache's files of every version. putBytes, commit and
 * setMaxSize all end in trim, which works on that listing sorted by modification time.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stores one file per key in a folder; entries are written and read through writeEntry and
 * readEntry. Files are named from the prefix and suffix, so caches sharing a folder keep apart.
 * When the files pass maxSize bytes, the oldest are deleted.
 */
abstract class FileCache<K, V>
{
    protected static final String TAG = LogTags.getTag(FileCache.class);

    private final File folder;
    private final String namePrefix;
    private long maxSize;
    private int version;

    FileCache(File folder, String prefix, String suffix, long maxSize)
    {
        this.folder = folder;
        // Hashing the joined prefix and suffix gives this cache a fixed tag, and ownFiles filters
        // the folder on it.
        this.namePrefix = "fc_" + HashUtils.md5(prefix + suffix) + "_";
        this.maxSize = maxSize;
    }

    protected abstract void writeEntry(K key, V content, OutputStream outputStream);

    protected abstract V readEntry(K key, InputStream inputStream);

    public File getFile(String key)
    {
        return new File(folder, namePrefix + version + "_" + HashUtils.md5(key));
    }

    public boolean contains(String key)
    {
        return getFile(key).exists();
    }

    @SuppressWarnings("unchecked")
    public byte[] getBytes(String key) throws IOException
    {
        File file = getFile(key);
        if (!file.exists())
        {
            return null;
        }
        // The stream closes even if readEntry throws, and an IOException passes to the caller.
        try (InputStream input = new FileInputStream(file))
        {
            return (byte[]) readEntry((K) key, input);
        }
    }

    public String getString(String key)
    {
        try
        {
            byte[] bytes = getBytes(key);
            return bytes == null ? null : new String(bytes, "UTF-8");
        }
        catch (IOException e)
        {
            // A read failure is reported the same way as a missing entry.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public void putBytes(String key, byte[] value) throws IOException
    {
        try (OutputStream output = new FileOutputStream(getFile(key)))
        {
            writeEntry((K) key, (V) value, output);
        }
        trim();
    }

    public boolean commit(String from, String to)
    {
        File target = getFile(to);
        // Any old target is deleted first so the moved file takes its place; the method returns
        // whether the rename succeeded and trims either way.
        target.delete();
        boolean moved = getFile(from).renameTo(target);
        trim();
        return moved;
    }

    public void deleteFile(File file)
    {
        file.delete();
    }

    public void remove(String key)
    {
        deleteFile(getFile(key));
    }

    /**
     * Writes are synchronous, so there is nothing left to wait for.
     */
    public void flush() throws InterruptedException
    {
    }

    public void clear()
    {
        for (File file : ownFiles())
        {
            file.delete();
        }
    }

    public void setMaxSize(long maxSize)
    {
        this.maxSize = maxSize;
        trim();
    }

    public long getMaxSize()
    {
        return maxSize;
    }

    /**
     * A new version drops the entries of the old one.
     */
    public void setVersion(int version)
    {
        // clear runs before the field changes, and because ownFiles matches every version, it
        // deletes the old version's files along with any other files of this cache.
        if (this.version != version)
        {
            clear();
            this.version = version;
        }
    }

    private File[] ownFiles()
    {
        File[] files = folder.listFiles((dir, name) -> name.startsWith(namePrefix));
        // listFiles returns null when the folder is missing or unreadable; an empty array lets
        // callers loop without a check.
        return files == null ? new File[0] : files;
    }

    private synchronized void trim()
    {
        File[] files = ownFiles();
        long total = 0;
        for (File file : files)
        {
            total += file.length();
        }
        // Oldest first. Example: files of 40, 30 and 50 bytes in that age order with maxSize 100
        // total 120; deleting the 40-byte file leaves 80, and the loop stops.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length && total > maxSize; i++)
        {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
