/*
 * Wraps an unexpected throwable as a CoreException, with an optional message, so callers can
 * handle it alongside the core's other errors.
 */
package com.nornera.android.core.private_;

/**
 * An unexpected error wrapped as a CoreException.
 */
public class UnknownException extends CoreException
{
    private static final long serialVersionUID = 6893208761153450298L;

    public UnknownException(Throwable cause)
    {
        super(cause);
    }

    public UnknownException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
