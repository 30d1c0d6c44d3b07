package com.nornera.android.core.private_;

/**
 * A model could not be read from or written to JSON.
 */
public class ConfigException extends CoreException
{
    private static final long serialVersionUID = -3012774160348220617L;

    public ConfigException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying JSON or reflection error as the cause.
     */
    public ConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
