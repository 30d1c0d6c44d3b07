package com.nornera.android.core.private_;

/**
 * The server refused the request's credentials (HTTP 401).
 */
public class UnauthorizedException extends CoreException
{
    public UnauthorizedException(String message)
    {
        super(message);
    }
}
