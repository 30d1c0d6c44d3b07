/*
 * Carries the result of one request: status code and message, media type, URL, body and an
 * optional error. Success means no error and a status from 200 to 299, so setting an error marks
 * any status as failed. isUnauthorized combines the status and the error type, and logResponse
 * logs errors as warnings and JSON or text bodies at debug level.
 */
package com.nornera.android.core.private_;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.log.LogTags;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class NetworkResponse
{

	private static final String LOG_TAG = LogTags.getTag(NetworkResponse.class);

	private int statusCode;
	private String statusMessage;
	private String contentType;
	private String url;
	private ResponseBody body;
	private CoreException error;

	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	public NetworkResponse(CoreException error)
	{
		// The status stays 0 here, and the empty body lets getBytes work without a body check.
		this.error = error;
		this.body = new ResponseBody();
	}

	NetworkResponse(ResponseBody body)
			throws IllegalStateException, IOException
	{
		this.body = body == null ? new ResponseBody() : body;
		// Responses built from a body default to 200, so one served from the cache counts as
		// successful without a status being set.
		this.statusCode = HttpURLConnection.HTTP_OK;
	}

	public boolean isSuccess()
	{
		// For example 204 with no error succeeds, 304 fails, and 200 with an error set fails.
		return !hasError() && statusCode >= HttpURLConnection.HTTP_OK && statusCode <= 299;
	}

	/**
	 * Tells if the HTTP request returned a 401 code
	 *
	 * @return true if request is unauthorized
	 */
	public boolean isUnauthorized()
	{
		// True for a 401 status, or for an UnauthorizedException error even when the status
		// differs.
		return this.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED ||
				this.error instanceof UnauthorizedException;
	}

	public byte[] getBytes()
	{
		return body.getBytes();
	}

	public CoreException getError()
	{
		return error;
	}

	private boolean hasError()
	{
		return error != null;
	}

	/**
	 * Sets an exception to this response
	 *
	 * @param e error
	 */
	public void setError(CoreException e)
	{
		this.error = e;
	}

	private boolean isJsonOrText()
	{
		// Substring checks, so "application/json" and "text/plain" bodies are logged but
		// "text/html" is not.
		return contentType != null &&
				(contentType.contains(HeaderProvider.MIME_JSON) ||
						contentType.contains(HeaderProvider.MIME_TEXT));
	}

	private String bodyAsString() throws UnsupportedEncodingException
	{
		return new String(getBytes(), "UTF-8");
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setStatusCode(int code)
	{
		this.statusCode = code;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage)
	{
		this.statusMessage = statusMessage;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setBody(ResponseBody body)
	{
		this.body = body;
	}

	public int getBodySize()
	{
		// A response without a body reports size 0.
		return this.body != null ? this.body.getSize() : 0;
	}

	public boolean isCached()
	{
		return this.body != null && this.body.isCached();
	}

	/**
	 * Log content when verbose, errors should be logged with an warning.
	 */
	public void logResponse()
	{
		if (hasError())
		{
			Log.w(LOG_TAG, "Request error: " + CoreException.describe(getError()));
		} else if (isJsonOrText())
		{
			try
			{
				Log.d(LOG_TAG, "Response: " + bodyAsString());
			} catch (UnsupportedEncodingException ignored)
			{
				// do not log anything
			}
		}
	}

}
