/*
 * Static checks the SDK runs before it does work: the platform version, argument values, the
 * calling thread, manifest declarations and URLs. Methods named as checks throw
 * IllegalArgumentException or IllegalStateException with a message built from the given name, and
 * sdkVersion throws UnsupportedSdkVersionException. The is/has methods only return an answer.
 * Several checks reuse isNullOrEmpty, isValidSDKVersion and isValidUrl, so each rule is written in
 * one place.
 */
package com.nornera.android.core.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.nornera.android.core.private_.UnsupportedSdkVersionException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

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
        // JELLY_BEAN is API 16, so a device at API 15 gets false here and sdkVersion throws.
        return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
    }

    public static boolean isNullOrEmpty(String value)
    {
        // The null test comes first, so isEmpty is never called on null.
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(List<?> value)
    {
        return value == null || value.isEmpty();
    }

    /**
     * The name only labels the message: for example, name "context" gives "context must not be
     * null".
     */
    public static void notNull(Object value, String name)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static void isNotNegative(long value, String name)
    {
        // Zero passes. Only values below zero, such as -1, throw.
        if (value < 0)
        {
            throw new IllegalArgumentException(name + " must not be negative: " + value);
        }
    }

    public static boolean isMainThread()
    {
        // Compares the calling thread's looper with the main looper. A worker thread with no
        // looper has null here and gets false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void notMainThread(String message)
    {
        if (isMainThread())
        {
            // The caller's message becomes the exception's message as it is.
            throw new IllegalStateException(message);
        }
    }

    /**
     * Whether the app's targetSdkVersion is above the given version.
     */
    public static boolean targetsAboveVersion(Context context, int version)
    {
        // A null context gives false instead of throwing. The strict comparison means a target
        // equal to the version also gives false.
        return context != null && context.getApplicationInfo().targetSdkVersion > version;
    }

    public static boolean writeExternalStoragePermission(Context context)
    {
        // Tests the runtime grant. hasStoragePermissionOnManifest tests only whether the manifest
        // requests the permission.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
               == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermissionOnManifest(Context context)
    {
        try
        {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                                                                          PackageManager.GET_PERMISSIONS);
            // An app that requests no permissions has a null array, so the loop is skipped and the
            // method returns false.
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
            // If the app's own package is not found, that counts as no permission, not as an
            // error.
            return false;
        }
        return false;
    }

    public static void notNullNorEmpty(String value, String name)
    {
        // Null and empty both fail with the same message.
        if (isNullOrEmpty(value))
        {
            throw new IllegalArgumentException(name + " must not be null nor empty");
        }
    }

    public static void notEmpty(String value, String name)
    {
        if (value.isEmpty())
        {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    /**
     * Whether the value is an http or https URL with a host.
     */
    public static boolean isValidUrl(String value)
    {
        try
        {
            URL url = new URL(value);
            return ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol()))
                   && !isNullOrEmpty(url.getHost());
        }
        catch (MalformedURLException e)
        {
            // An unparsable string or unknown protocol gives false instead of an exception.
            return false;
        }
    }

    public static void isValidUrl(String value, String name)
    {
        // Reuses the boolean overload, so both overloads apply the same rule.
        if (!isValidUrl(value))
        {
            throw new IllegalArgumentException(name + " is not a valid URL: " + value);
        }
    }

    public static void sdkVersion() throws UnsupportedSdkVersionException
    {
        if (!isValidSDKVersion())
        {
            // Throws in exactly the cases where isValidSDKVersion answers false.
            throw new UnsupportedSdkVersionException();
        }
    }

    public static boolean clientId(String clientId)
    {
        // Any non-empty string passes, and no format is checked: even " " is accepted.
        return !isNullOrEmpty(clientId);
    }

    /**
     * Throws when the app's manifest does not declare the INTERNET permission.
     */
    public static void manifest(Context context)
    {
        // INTERNET is a normal permission that is granted at install time when declared, so the
        // runtime check reflects the manifest.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
        {
            throw new IllegalStateException("The INTERNET permission is missing from the manifest");
        }
    }

    /**
     * Throws when the app's manifest does not declare the activity.
     */
    public static void isActivityRegistered(Context context, Class<?> activity)
    {
        try
        {
            // Only whether the activity exists matters. The returned ActivityInfo is discarded,
            // and a missing declaration shows up as NameNotFoundException.
            context.getPackageManager().getActivityInfo(new ComponentName(context, activity), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Keeps the lookup failure as the cause.
            throw new IllegalStateException("Activity not declared: " + activity.getName(), e);
        }
    }

    /**
     * Whether the manifest declares the receiver, and when an action is given, whether it gets it.
     */
    public static boolean isReceiverRegistered(Context context, Class<?> receiver, String action)
    {
        // The explicit class limits the query to this receiver, so an empty result means it was
        // not found.
        Intent intent = new Intent(action).setClass(context, receiver);
        return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
    }
}
