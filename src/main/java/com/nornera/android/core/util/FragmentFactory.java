package com.nornera.android.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Creates the fragment that the SDK's activity hosts.
 */
public interface FragmentFactory
{
    /**
     * Gets the hosting activity and a bundle of arguments for the new fragment.
     */
    Fragment createFragment(Activity activity, Bundle arguments);
}
