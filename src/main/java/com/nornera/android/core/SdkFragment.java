package com.nornera.android.core;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base of the fragments that the SDK's activity hosts: each closes its activity when it is done.
 */
public class SdkFragment extends Fragment
{
    /** Closes the hosting activity. */
    protected void finish()
    {
        // Null once the fragment is detached, and then there is nothing to finish.
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.finish();
        }
    }

    /** An error in the fragment closes it. */
    public void handleError(String tag, Throwable error)
    {
        finish();
    }

    protected boolean isFinishing()
    {
        Activity activity = getActivity();
        // A detached fragment counts as finishing.
        return activity == null || activity.isFinishing();
    }

    /**
     * @return whether the fragment took the back press; otherwise the activity closes.
     */
    public boolean onBackPressed()
    {
        return false;
    }
}
