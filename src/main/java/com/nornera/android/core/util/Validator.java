package com.nornera.android.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

/**
 * Argument, thread and platform checks. The check methods throw an unchecked exception that names
 * what failed; the is/has methods answer.
 */
public final class Validator
{
    /**
     * The lowest Android version the SDK runs on (the manifest's minSdkVersion).
     */
    private static final int MIN_SDK_VERSION = Build.VERSION_CODES.JELLY_BEAN;

    private Validator() {}

    public static boolean isValidSDKVersion()
    {
        return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
    }

    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }
    public static boolean isNullOrEmpty(java.util.Collection<?> value) { return value == null || value.isEmpty(); }


    public static void notNull(Object value, String name)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static void isNotNegative(long value, String name)
    {
        if (value < 0)
        {
            throw new IllegalArgumentException(name + " must not be negative: " + value);
        }
    }

    public static boolean isMainThread()
    {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void notMainThread(String message)
    {
        if (isMainThread())
        {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Whether the app's targetSdkVersion is above the given version.
     */
    public static boolean targetsAboveVersion(Context context, int version)
    {
        return context != null && context.getApplicationInfo().targetSdkVersion > version;
    }

    public static boolean writeExternalStoragePermission(Context context)
    {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
               == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermissionOnManifest(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                                                                          PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null)
            {
                for (String permission : info.requestedPermissions)
                {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                    {
                        return true;
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return false;
    }
}
