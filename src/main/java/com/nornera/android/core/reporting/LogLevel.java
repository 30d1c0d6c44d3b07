package com.nornera.android.core.reporting;

/**
 * Level of an error reported from an SDK screen.
 */
public enum LogLevel
{
    CRITICAL
}
