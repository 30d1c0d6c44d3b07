package com.nornera.android.core.util;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers that AES-CBC encrypt text to single-line Base64 and back. Each call builds a new
 * Cipher, so calls share no cipher state.
 */
public final class AesUtils
{

  private AesUtils() {}

  private static final String ALGORITHM = "AES";
  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
  private static final byte[] IV = "AAAAAAAAAAAAAAAA".getBytes();
  private static final byte[] KEY = "YOUR_AES_KEY_16B".getBytes();

  /**
   * Encrypt the input and then base64-encode it, returning it as a String.
   *
   * @param input - our original data
   * @return base64-encoded encrypted data
   */
  public static String encrypt(String input) throws GeneralSecurityException
  {
    // getBytes() uses the default charset, and decryptBytes rebuilds the String with the same
    // default, so text only round-trips where both sides use the same default.
    return encryptBytes(input.getBytes());
  }

  static String encryptStream(InputStream inputStream)
      throws GeneralSecurityException, IOException
  {
    return encryptBytes(IoUtils.readBytes(inputStream));
  }

  static String encryptBytes(byte[] bytes) throws GeneralSecurityException
  {
    return new String(Base64.encode(doCipher(Cipher.ENCRYPT_MODE, bytes), Base64.NO_WRAP)).trim();
  }

  /**
   * Base64-decode the input and then decrypt it, returning it as a String.
   *
   * @param input - coded data
   * @return decrypted String
   */
  public static String decrypt(String input) throws GeneralSecurityException
  {
    return decryptBytes(input.getBytes());
  }

  static String decryptStream(InputStream inputStream)
      throws GeneralSecurityException, IOException
  {
    return decryptBytes(IoUtils.readBytes(inputStream));
  }

  static String decryptBytes(byte[] bytes) throws GeneralSecurityException
  {
    // trim() removes leading and trailing whitespace and control characters from the plaintext, so
    // " abc " decrypts as "abc".
    return new String(doCipher(Cipher.DECRYPT_MODE, Base64.decode(bytes, Base64.NO_WRAP))).trim();
  }

  /**
   * Do the AES/CBC/PKCS5Padding cipher on things
   *
   * @param opmode - encrypt or decrypt mode
   * @param input - the data we're ciphering
   */
  private static byte[] doCipher(int opmode, byte[] input) throws GeneralSecurityException
  {
    Cipher c = Cipher.getInstance(TRANSFORMATION);
    SecretKeySpec k = new SecretKeySpec(KEY, ALGORITHM);
    c.init(opmode, k, new IvParameterSpec(IV));
    // PKCS5 padding rounds the output up to the next 16-byte block, e.g. 5 bytes become 16 and 16
    // bytes become 32. Wrong padding on decrypt surfaces as a GeneralSecurityException.
    return c.doFinal(input);
  }

  public static <T extends Collection<String>> void encryptAll(T plainCollection, T encryptedCollection)
      throws GeneralSecurityException
  {
    // The target is cleared first, so if an item throws it holds only the items before it, in the
    // source's iteration order.
    encryptedCollection.clear();
    for (String plainText : plainCollection)
    {
      encryptedCollection.add(encrypt(plainText));
    }
  }

  public static <T extends Collection<String>> void decryptAll(T encryptedCollection, T plainCollection)
      throws GeneralSecurityException
  {
    plainCollection.clear();
    for (String encrypted : encryptedCollection)
    {
      plainCollection.add(decrypt(encrypted));
    }
  }

}
