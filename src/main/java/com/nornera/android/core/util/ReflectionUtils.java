package com.nornera.android.core.util;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogTags;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection utility methods.
 */
public final class ReflectionUtils
{
  private static final String TAG = LogTags.getTag(ReflectionUtils.class);

  /**
   * It stores in cache classes used recently.
   */
  @VisibleForTesting
  static ConcurrentHashMap<String, Boolean> classCache = new ConcurrentHashMap<>();

  /**
   * It stores in cache methods used recently.
   */
  @VisibleForTesting
  static ConcurrentHashMap<MethodKey, Boolean> methodCache = new ConcurrentHashMap<>();

  /**
   * Verify if a given class exists.
   *
   * @param className full path name.
   * @return true if the class exists, false otherwise.
   */
  public static boolean classExists(String className)
  {
    boolean exists = false;

    // A null or blank name returns false without touching the cache.
    if (className != null && !className.trim().isEmpty())
    {
      if (classCache.containsKey(className))
      {
        exists = classCache.get(className);
      } else
      {
        try
        {
          // forName also initializes the class. Only ClassNotFoundException is caught; linkage or
          // initializer errors propagate, and nothing is cached.
          Class.forName(className);
          exists = true;
        } catch (ClassNotFoundException classEx)
        {
          exists = false;
        }
        // Negative results are cached too, so a class that becomes loadable later is not seen
        // until clearCaches().
        classCache.put(className, exists);
      }
    }

    return exists;
  }

  /**
   * Verify if a given method exists.
   *
   * @param className - full path name.
   * @param methodName - name of method.
   * @param parameterTypes - method parameter types (if it method has no params, can be null).
   * @return true if the method exists, false otherwise.
   */
  static boolean methodExists(String className, String methodName, Class<?>... parameterTypes)
  {
    boolean exists = false;

    if (methodName != null && !methodName.trim().isEmpty()
        && className != null && !className.trim().isEmpty())
    {
      MethodKey methodKey = createMethodKey(className, methodName, parameterTypes);
      if (methodCache.containsKey(methodKey))
      {
        exists = methodCache.get(methodKey);
      } else
      {
        try
        {
          Class<?> clazz = Class.forName(className);
          // getMethod finds only public methods, including inherited ones, and the parameter types
          // must match exactly. A null parameterTypes means no parameters.
          clazz.getMethod(methodName, parameterTypes);
          exists = true;
        } catch (ClassNotFoundException | NoSuchMethodException e)
        {
          exists = false;
        }
        methodCache.put(methodKey, exists);
      }
    }

    return exists;
  }

  @VisibleForTesting
  static MethodKey createMethodKey(String className, String methodName, Class<?>... parameterTypes)
  {
    return new MethodKey(className, methodName, parameterTypes);
  }

  public static void clearCaches()
  {
    classCache.clear();
    methodCache.clear();
  }

  @VisibleForTesting
  static class MethodKey
  {

    private String className;
    private String methodName;
    private Class<?>[] parameterTypes;

    MethodKey(String className, String methodName, Class<?>... parameterTypes)
    {
      this.className = className;
      this.methodName = methodName;
      this.parameterTypes = parameterTypes;
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o)
      {
        return true;
      }
      if (o == null || getClass() != o.getClass())
      {
        return false;
      }

      MethodKey methodKey = (MethodKey) o;

      // Parameter arrays are compared element by element, so separate varargs arrays with the same
      // types hit one cache entry. A null array and an empty array are different keys.
      return ((className != null) ? className.equals(methodKey.className)
          : methodKey.className == null) && ((methodName != null) ? methodName.equals(
          methodKey.methodName) : methodKey.methodName == null) && Arrays.equals(parameterTypes,
          methodKey.parameterTypes);
    }

    @Override
    public int hashCode()
    {
      int result = (className != null) ? className.hashCode() : 0;
      result = 31 * result + ((methodName != null) ? methodName.hashCode() : 0);
      // Uses Arrays.hashCode to stay consistent with the Arrays.equals check in equals().
      result = 31 * result + Arrays.hashCode(parameterTypes);
      return result;
    }

  } // end class MethodKey
}
