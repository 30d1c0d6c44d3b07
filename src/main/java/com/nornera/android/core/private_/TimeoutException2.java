package com.nornera.android.core.private_;

/**
 * Connecting to or reading from a url timed out.
 */
public class TimeoutException2 extends UrlException
{
    public TimeoutException2(String message, String url, Throwable cause)
    {
        super(message, url, cause);
    }
}
