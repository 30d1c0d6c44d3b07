/*
 * Asks the system once for the permissions listed under ARG_PERMISSIONS, then builds three arrays
 * indexed like that list and passes them to onPermissionsResult before closing itself. onCreate
 * reports a failure through handleError, which calls onException and then the base handler, while
 * the result callback calls onException directly.
 */
package com.nornera.android.core.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nornera.android.core.SdkFragment;
import com.nornera.android.core.log.LogTags;

/**
 * The SDK's permission screen: it asks for the permissions in its arguments, hands the answers on
 * and closes. Its errors go to onException.
 */
public abstract class PermissionFragment extends SdkFragment implements Thread.UncaughtExceptionHandler
{
    public static final String ARG_PERMISSIONS = "permissions";
    private static final String TAG = LogTags.getTag(PermissionFragment.class);
    private static final int REQUEST_CODE = 1;

    public abstract void onException(String tag, Throwable error);

    public abstract void onPermissionsResult(String[] permissions, boolean[] granted, boolean[] canAskAgain);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // A saved state means the fragment is being recreated after the request was already
            // made; calling requestPermissions again would start a second request.
            if (savedInstanceState == null)
            {
                requestPermissions(getArguments().getStringArray(ARG_PERMISSIONS), REQUEST_CODE);
            }
        }
        catch (Throwable th)
        {
            handleError(TAG, th);
        }
    }

    /** A cancelled request (no results) counts as refused. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        try
        {
            String[] asked = getArguments().getStringArray(ARG_PERMISSIONS);
            boolean[] granted = new boolean[asked.length];
            boolean[] canAskAgain = new boolean[asked.length];
            // The loop runs over the asked list, not the returned one, so every asked permission
            // gets an entry; with an empty grantResults, as on a cancelled request, every granted
            // entry is false.
            for (int i = 0; i < asked.length; i++)
            {
                granted[i] = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                // This is read from the activity after the user has answered, so it reflects the
                // choice just made.
                canAskAgain[i] = getActivity().shouldShowRequestPermissionRationale(asked[i]);
            }
            onPermissionsResult(asked, granted, canAskAgain);
        }
        catch (Throwable th)
        {
            onException(TAG, th);
        }
        // This sits outside the try, so the screen closes whether or not handling the result
        // threw.
        finish();
    }

    @Override
    public void handleError(String tag, Throwable error)
    {
        onException(tag, error);
        super.handleError(tag, error);
    }
}
