package com.nornera.android.core.private_;

/**
 * Receives an error that happened away from the caller, e.g. while signing a request.
 */
public interface ErrorCallback
{
    /**
     * An exception thrown here reaches the signer's caller, since the signer calls this from its
     * catch block.
     */
    void onError(Throwable error);
}
