package com.nornera.android.core.log;

/**
 * The core's error logger, as the modules use it.
 */
public interface Logger extends ErrorLogger, ErrorNotifier
{
}
