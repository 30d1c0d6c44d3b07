/*
 * An exception that keeps the URL of a failing request next to its message. Most constructors add
 * the URL to the message and store it in the url field. The two helpers parse the URL with
 * java.net.URI and fall back to the message without the URL when it is null, empty or cannot be
 * parsed. Wrapping another UrlException copies that cause's URL.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.CoreConfig;
import com.nornera.android.core.util.Validator;

import java.net.URI;

public class UrlException
        extends CoreException
{
    private static final String TAG = UrlException.class.getSimpleName();
    private static final long serialVersionUID = -610463004549476026L;

    private String url;

    /**
     * Leaves url null until setUrl is called.
     */
    UrlException()
    {
        //no-op
    }

    public UrlException(String message)
    {
        super(message);
    }

    public UrlException(String message, String url)
    {
        super(message + " at url " + url);
        this.url = url;
    }

    UrlException(String message, String url, Throwable cause)
    {
        super(message + " at url " + url, cause);
        this.url = url;
    }

    public UrlException(String message, Throwable cause)
    {
        super(message, cause);
        // Only a UrlException cause gives a URL; any other cause leaves url null.
        if (cause instanceof UrlException)
        {
            this.url = ((UrlException) cause).getUrl();
        }
    }

    public UrlException(Exception e, String url)
    {
        super(formatExceptionMessage(e, url), e);
        this.url = url;
    }

    public UrlException(String message, int statusCode, String url)
    {
        super(formatStatusMessage(message, statusCode, url));
        this.url = url;
    }

    private static String formatStatusMessage(String message, int statusCode,
                                              String url)
    {
        // The URI is built to check the URL; for example status 404 and message "Not Found" give
        // "404 Not Found from url " followed by the parsed URI.
        if (!Validator.isNullOrEmpty(url))
        {
            try
            {
                URI uri = new URI(url);
                return statusCode + " " + message + " from url " + uri;
            }
            catch (Exception e)
            {
                // no-op
            }
        }
        // Reached for an empty URL or one that URI rejects, so the text holds only the status and
        // the message.
        return statusCode + " " + message;
    }

    private static String formatExceptionMessage(Exception cause, String url)
    {
        if (!Validator.isNullOrEmpty(url))
        {
            try
            {
                URI uri = new URI(url);
                return CoreException.describe(cause) + " from url " + uri;
            }
            catch (Exception e)
            {
                // Unlike formatStatusMessage, a URL that cannot be parsed is logged here before
                // falling back to the cause's description alone.
                if (CoreConfig.isLoggingEnabled())
                {
                    Log.w(TAG, e);
                }
            }
        }
        return CoreException.describe(cause);
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

}
