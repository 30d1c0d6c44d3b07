package com.nornera.android.core.private_;

/**
 * Fully qualified class names used as string keys. TimeProviderClass names the preference bucket
 * that ServerTimeClock reads, so changing it makes saved clock state unreachable.
 */
public interface ClassNames
{

  interface ExtraKey
  {
    public static final String value = "7OLmdmz8vjKtQQKjEuy0";
  }


  //Classes
  interface PermissionsClass
  {
    public static final String className = "com.nornera.android.core.permissions.PermissionsManager";
  }

  interface TimeProviderClass
  {
    public static final String className = "com.nornera.android.core.util.time.TimeProvider";
  }

  interface ReloaderClass
  {
    public static final String className = "com.nornera.android.core.config.CyclicReloader";
  }

}
