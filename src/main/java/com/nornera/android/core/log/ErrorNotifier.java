package com.nornera.android.core.log;

/**
 * Notifies the SDK of an error (see ErrorLogger for the type).
 */
public interface ErrorNotifier
{
    void notifyError(String tag, Throwable error, Object type);
}
