package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.log.LogTags;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for one HTTP call. cancel() only sets the state, so subclasses must poll isCanceled()
 * between their steps.
 */
public abstract class NetworkTask
{

	private static final String LOG_TAG = LogTags.getTag(NetworkTask.class.getSimpleName());

	final protected HttpRequest request;

    /**
     * volatile, so a cancel made on another thread is seen by the thread running the task.
     */
    volatile RequestState state;

	private final ErrorResponseParser parser;

    NetworkTask(HttpRequest request, ErrorResponseParser parser)
	{
		this.request = request;
		this.state = RequestState.INACTIVE;
		// The parser may be null. buildError then relies on the status alone.
		this.parser = parser;
	}

	/**
	 * Clears the cached value of a request
	 */
	public void clearCache()
	{
		// Removes the cached entry only when caching is enabled for this request.
		if (request.getCache().isEnabled())
		{
			request.getCache().getCache().remove(request.getCache().getKey());
		}
	}

	/**
	 * Cancels the request execution
	 */
	public void cancel()
	{
		// Overwrites any state, FINISHED included.
		this.state = RequestState.CANCELED;
	}

	/**
	 * Verifies if request was finished
	 *
	 * @return true if request was finished, false otherwise
	 */
	public boolean isFinished()
	{
		return this.state == RequestState.FINISHED;
	}

	/**
	 * Verifies if the request is still running
	 *
	 * @return true if request is running, false otherwise
	 */
	public boolean isRunning()
	{
		return this.state == RequestState.RUNNING;
	}

	/**
	 * Verifies if request was canceled
	 *
	 * @return true if request was canceled, false otherwise
	 */
	public boolean isCanceled()
	{
		return this.state == RequestState.CANCELED;
	}

	/**
	 * Called when request finished
	 */
	public void onFinish()
	{
	}

	/**
	 * Returns the request that was sent to this task
	 *
	 * @return request
	 */
	public HttpRequest getRequest()
	{
		return this.request;
	}

	/**
	 * Returns the request state for this task
	 *
	 * @return RequestState with this task state
	 */
	public RequestState getState()
	{
		return this.state;
	}

	/**
	 * Does the request
	 */
	public abstract NetworkResponse doRequest();

    protected CoreException buildError(String url, Throwable throwable)
    {
        return buildError(url, null, throwable);
    }

    protected CoreException buildError(String url, NetworkResponse response)
    {
        return buildError(url, response, null);
    }

    /**
     * A response takes priority over a throwable. A 401 always becomes UnauthorizedException.
     * Otherwise the parser may supply a specific error from a JSON body, and if it returns null
     * the status code and message are used.
     */
    private CoreException buildError(String url, NetworkResponse response, Throwable throwable)
	{
		CoreException error;
		if (response != null)
		{
			// if response is unauthorized
			if (response.isUnauthorized())
			{
				// Checked before the parser, so a 401's body is never parsed.
				error = new UnauthorizedException("Unauthorized: " + response.getStatusCode());
			} else
			{
				if (parser != null && response != null)
				{
					try
					{
						// A JSON content type whose body is not a JSON object throws here and
						// becomes a UrlException naming the url.
						JSONObject json = parseJson(response);

						if (json != null)
						{
							// A null from the parser falls through to the status-based error.
							error = parser.parseError(json);

							if (error != null)
							{
								return error;
							}
						}
					} catch (JSONException | IOException e)
					{
						// for unparsable data
						return new UrlException(e, url);
					}
				}

				// Reached when there is no parser, no JSON body, or no error from the parser.
				error = new UrlException(response.getStatusMessage(),
						response.getStatusCode(), url);
			}
		} else if (throwable != null)
		{
			// Timeouts map to UrlTimeoutException and HttpErrorException is returned as is. Other IO
			// failures become a UrlException naming the url, and anything else becomes
			// UnknownException.
			if (throwable instanceof ConnectTimeoutException ||
					throwable instanceof SocketTimeoutException)
			{
				error = new UrlTimeoutException(CoreException.describe(throwable), url, throwable);
			} else if (throwable instanceof HttpErrorException)
			{
				// Already described, so it is returned without the url.
				error = (CoreException) throwable;
			} else if (throwable instanceof IOException)
			{
				error = new UrlException(CoreException.describe(throwable) +
						" at url " + url, throwable);
			} else
			{
				error = new UnknownException(CoreException.describe(throwable), throwable);
			}
		} else
		{
			// Only when both the response and the throwable are null.
			error = new UrlException("An unexpected flow occurred. No HttpResponse nor error was received");
		}

		return error;
	}

	/**
	 * Returns null when the body is empty or the content type does not contain application/json,
	 * so the parser is skipped.
	 */
	private JSONObject parseJson(NetworkResponse response) throws IOException, JSONException
	{
		JSONObject json = null;
		if (response.getBytes() != null && response.getBytes().length != 0)
		{
			String contentType = response.getContentType();
			// contains rather than equals, so a type with parameters, e.g. application/json;
			// charset=utf-8, still matches.
			if (contentType != null && contentType.contains(HeaderProvider.MIME_JSON))
			{
				// The body is always decoded as UTF-8, whatever charset the type names.
				String body = new String(response.getBytes(), "UTF-8");
				json = new JSONObject(body);
			}
		}
		return json;
	}

	/**
	 * Log in verbose the request.
	 *
	 * @throws UnsupportedEncodingException in case of wrong encoding
	 */
	protected void logRequest() throws UnsupportedEncodingException
	{
		Log.d(LOG_TAG, "Request " + request.getMethod() + " at " + request.getUrl());
		Log.d(LOG_TAG, "Request Headers: " + request.getHeaders());

		// Body content is logged only for bodies set as JSON or strings. Byte bodies show their
		// size only.
		if (request.getBody() != null)
		{
			String body = request.isJsonBody() ? "bytes, Content:  " + request.getBodyString() : "";
			Log.d(LOG_TAG, "Request Body: Size: " + request.getBody().length + body);
		}
	}


}
