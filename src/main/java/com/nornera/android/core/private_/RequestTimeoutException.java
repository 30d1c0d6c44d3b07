package com.nornera.android.core.private_;

/**
 * A request did not finish in the time allowed.
 */
public class RequestTimeoutException extends CoreException
{
    public RequestTimeoutException(String message)
    {
        super(message);
    }
}
