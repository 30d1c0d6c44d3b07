/*
 * Computes an MD5 digest of a string's bytes and renders it as lowercase hex. Returns null for
 * null input or when hashing fails.
 */
package com.nornera.android.core.util;

import android.support.annotation.Nullable;
import android.util.Log;

import com.nornera.android.core.CoreConfig;

import java.security.MessageDigest;

public final class HashUtils
{

  private static final String TAG = HashUtils.class.getSimpleName();

  private HashUtils()
  {
    // prevents instantiation
  }

  @Nullable
  public static String md5(String text)
  {
    String md5 = null;
    if (text != null)
    {
      try
      {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // getBytes() uses the platform default charset.
        md.update(text.getBytes());
        byte[] digest = md.digest();

        StringBuilder md5Builder = new StringBuilder();
        for (byte b : digest)
        {
          // Masking makes the byte unsigned, e.g. -16 (0xF0) becomes 240 and prints as "f0".
          md5Builder.append(Integer.toHexString(b & 0xFF));
        }
        md5 = md5Builder.toString();
      }
      catch (Exception e)
      {
        if (CoreConfig.isLoggingEnabled())
        {
          Log.e(TAG, "Exception on closing MD5 input stream", e);
        }
      }
    }
    return md5;
  }

}
