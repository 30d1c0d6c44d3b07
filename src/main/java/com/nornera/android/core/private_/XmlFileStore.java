/*
 * Caches raw byte arrays in files under a folder, keyed by strings, on top of FileCache. Entries
 * are written and read back unchanged.
 */
package com.nornera.android.core.private_;

import android.text.format.DateUtils;
import android.util.Log;

import com.nornera.android.core.CoreConfig;
import com.nornera.android.core.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class XmlFileStore extends FileCache<String, byte[]>
{

  XmlFileStore(File folder, String prefix, String suffix)
  {
    this(folder, prefix, suffix, DateUtils.DAY_IN_MILLIS * 3);
  }

  XmlFileStore(File folder, String prefix, String suffix, long maxSize)
  {
    super(folder, prefix, suffix, maxSize);
  }

  /**
   * An IOException is logged when logging is on and then swallowed, so a failed or partial write
   * never reaches the caller.
   */
  @Override
  protected void writeEntry(String key, byte[] content, OutputStream outputStream)
  {
    try
    {
      outputStream.write(content);
    } catch (IOException e)
    {
      if (CoreConfig.isLoggingEnabled()) Log.w(TAG, "Writing the key '" + key + "' to the cache has failed", e);
    }
  }

  /**
   * Returns null when reading fails, so callers must handle a null entry.
   */
  @Override
  protected byte[] readEntry(String key, InputStream inputStream)
  {
    byte[] content = null;

    try
    {
      content = IoUtils.readBytes(inputStream);
    } catch (IOException e)
    {
      if (CoreConfig.isLoggingEnabled()) Log.w(TAG, "Reading the key '" + key + "' from the cache has failed", e);
    }

    return content;
  }

}
