package com.nornera.android.core.private_;

/**
 * Receives the outcome of an asynchronous operation: a result or an error.
 */
public interface ResultCallback<T>
{
    void onSuccess(T result);

    void onError(CoreException error);
}
