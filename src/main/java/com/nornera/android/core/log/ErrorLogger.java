package com.nornera.android.core.log;

/**
 * Records the SDK's errors. The type names the error's source or level (an error code or a log
 * level of the calling module).
 */
public interface ErrorLogger
{
    /**
     * log, logError and notifyError share one signature so that one implementation can serve all
     * three.
     */
    void log(String tag, Throwable error, Object type);

    void logError(String tag, Throwable error, Object type);

    /**
     * @param report whether the error is also reported to the server, not only logged
     */
    void logError(String tag, Throwable error, Object type, boolean report);
}
