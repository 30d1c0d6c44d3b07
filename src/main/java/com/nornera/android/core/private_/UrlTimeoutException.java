package com.nornera.android.core.private_;

/**
 * Connecting to or reading from a url timed out.
 */
public class UrlTimeoutException extends UrlException
{
    public UrlTimeoutException(String message, String url, Throwable cause)
    {
        super(message, url, cause);
    }
}
