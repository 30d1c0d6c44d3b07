/*
 * Small stateless helpers for bit-flag tests, null-safe equality, random UUIDs and strings, and
 * the Jaccard similarity of two sets.
 */
package com.nornera.android.core.util;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Mix of unrelated utility methods
 */
public final class MiscUtils
{
  private MiscUtils()
  {
  }

  /**
   * True when value and flag share any set bit, e.g. value 6 and flag 3 share bit 1; a flag of 0
   * always gives false.
   */
  public static boolean hasFlag(int value, int flag)
  {
    return (value & flag) != 0;
  }

  public static boolean objectsEqual(Object object1, Object object2)
  {
    return (object1 == null) ? object2 == null : object1.equals(object2);
  }


  public static String generateUuid()
  {
    return UUID.randomUUID().toString();
  }


  private static <T> Set<T> intersect(Set<T> a, Set<T> b)
  {
    Set<T> set = new HashSet<T>(a);

    //noinspection SuspiciousMethodCalls
    set.retainAll(b);

    return set;
  }

  /**
   * Computes |A∩B| / |A∪B|, with the union counted as |A|+|B|-|A∩B|. For {1,2,3} and {2,3,4} that
   * is 2/(3+3-2)=0.5; two empty sets give 0.
   */
  public static <T> float jaccardSimilarity(Set<T> a, Set<T> b)
  {
    float s = 0.0f;

    Set<T> intersect = intersect(a, b);
    int union = a.size() + b.size() - intersect.size();
    if (union != 0)
    {
      s = intersect.size() / (float) union;
    }

    return s;
  }

  /**
   * Uses lowercase letters and digits only.
   *
   * @param n String size
   * @return Concatenated String with n size
   */
  public static String randomString(int n)
  {
    char[] pool = "abcdefghijklmnopqrstuvwxyz1234567890".toCharArray();

    StringBuilder str = new StringBuilder();
    Random r = new Random();
    while (str.length() < n)
    {
      // nextFloat is in [0,1), so the index runs from 0 to 35 over the 36-character pool.
      str.append(pool[(int) (r.nextFloat() * pool.length)]);
    }

    return str.toString();
  }

}
