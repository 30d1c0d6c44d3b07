package com.nornera.android.core.private_;

import org.json.JSONObject;

/**
 * Base of the SDK's checked errors. It may carry the server response that caused it.
 */
public class CoreException extends Exception
{
    private static final long serialVersionUID = 2317493412374129387L;

    /**
     * transient, so a deserialized error has no response.
     */
    private transient JSONObject response;

    public CoreException()
    {
    }

    public CoreException(String message)
    {
        super(message);
    }

    public CoreException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CoreException(Throwable cause)
    {
        // describe keeps the message non-null even when the cause has none.
        super(describe(cause), cause);
    }

    /**
     * A one-line description of the given error: its class name and message.
     */
    public static String describe(Throwable throwable)
    {
        if (throwable == null)
        {
            return "null";
        }
        String message = throwable.getMessage();
        // An IOException with message "timeout" gives "IOException: timeout". Without a message it
        // gives just "IOException".
        return throwable.getClass().getSimpleName() + (message != null ? ": " + message : "");
    }

    public void setResponse(JSONObject response)
    {
        this.response = response;
    }

    /**
     * The description of this error (see describe).
     */
    public String getDetails()
    {
        return describe(this);
    }
}
