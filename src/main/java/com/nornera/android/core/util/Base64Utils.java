package com.nornera.android.core.util;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Provides RFC 2045 & RFC 3548 Base64 encoding and decoding operations.
 */
public final class Base64Utils
{
  private Base64Utils()
  {
    // hidden
  }

  /**
   * Encodes the specified plain String using Base64 encoding.
   *
   * @param plainText String to be encoded
   * @return The encoded Base64 String
   */
  public static String encode(String plainText)
  {
    return encodeBytes(plainText.getBytes());
  }

  /**
   * Encodes the specified plain String bytes using Base64.
   *
   * @param plainBytes bytes to be encoded
   * @return The encoded Base64 String
   */
  private static String encodeBytes(byte[] plainBytes)
  {
    // NO_WRAP produces a single line with no line breaks, matching the NO_WRAP flag used in
    // decodeBytes.
    return Base64.encodeToString(plainBytes, Base64.NO_WRAP);
  }

  /**
   * Decodes the specified String using Base64.
   *
   * @param encoded String encoded with Base64
   * @return The decoded String
   */
  public static String decode(String encoded)
  {
    return decodeBytes(encoded.getBytes());
  }

  public static String decodeStream(InputStream encoded) throws IOException
  {
    return decodeBytes(IoUtils.readBytes(encoded));
  }

  /**
   * Decodes the specified Base64 encoded bytes array.
   *
   * @param encoded The Base64 encoded bytes
   * @return The decoded String
   */
  public static String decodeBytes(byte[] encoded)
  {
    // Base64.decode throws IllegalArgumentException on malformed input. The decoded bytes become a
    // String in the default charset.
    return new String(Base64.decode(encoded, Base64.NO_WRAP));
  }

  public static <T extends Collection<String>> void encodeAll(T plainCollection, T encodedCollection)
  {
    // The target is cleared before filling; a Set target collapses equal inputs into one entry.
    encodedCollection.clear();
    for (String plainText : plainCollection)
    {
      encodedCollection.add(encode(plainText));
    }
  }

  public static <T extends Collection<String>> void decodeAll(T encodedCollection, T plainCollection)
  {
    plainCollection.clear();
    for (String encoded : encodedCollection)
    {
      plainCollection.add(decode(encoded));
    }
  }
}
