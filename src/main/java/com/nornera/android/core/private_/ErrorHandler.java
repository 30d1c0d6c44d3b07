package com.nornera.android.core.private_;

/**
 * Turns the server's error codes of one category into exceptions.
 */
public interface ErrorHandler
{
    /**
     * Whether this handler handles the given parent error code.
     */
    boolean accepts(String parentCode);

    /**
     * Throws the exception for the given error code, if it has one.
     */
    void handle(String errorCode) throws CoreException;
}
