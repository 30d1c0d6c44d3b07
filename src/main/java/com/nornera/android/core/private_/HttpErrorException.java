package com.nornera.android.core.private_;

/**
 * An HTTP exchange failed in a way that is already described.
 */
public class HttpErrorException extends CoreException
{
    /**
     * NetworkTask returns this as is instead of wrapping it with the url.
     */
    public HttpErrorException(String message)
    {
        super(message);
    }
}
