package com.nornera.android.core.log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;

/**
 * Treats the errors that a module cannot recover from.
 */
public final class CriticalErrorManager
{
    private CriticalErrorManager() {}

    /**
     * Logs the error against the module and, when asked, invalidates the module so that its work
     * stops. Nothing is done unless {@link Environment#DEBUG_CRITICAL_ERROR} is set.
     */
    public static void notifyError(String tag, Throwable error, Module module, boolean invalidateModule)
    {
        // With the flag off, the error is neither logged nor does it invalidate the module.
        if (Environment.DEBUG_CRITICAL_ERROR)
        {
            LogTags.error(tag, "Critical error in module " + module, error);
            if (invalidateModule)
            {
                // Invalidation happens only after the error is logged.
                module.setInvalid();
            }
        }
    }
}
