/*
 * Base for a single HTTP request: it holds the params and a load state, and it turns either an
 * error response or a thrown failure into a NorneRaException for subclasses, whose run does the
 * actual transfer. State starts INACTIVE. cancel may come from another thread, while run polls
 * isCanceled and sets FINISHED at the end. createError gives a response precedence over a
 * throwable, and only a response that is not unauthorized is offered to the error handler, through
 * its JSON body.
 */
package com.nornera.android.core.communication.requests;

import android.util.Log;

import com.nornera.android.core.communication.exception.NetworkException;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.exception.TimeoutException;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.LoadState;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequest
{

	private final static String TAG = Logger.makeTag(HttpRequest.class.getSimpleName());

	/**
	 * Volatile so that a cancel from another thread is seen by the thread polling it inside run.
	 */
	volatile LoadState state;

	protected final HttpRequestParams mParams;

	private final ErrorHandlerManager errorHandler;

	HttpRequest(HttpRequestParams params, ErrorHandlerManager errorHandler)
	{
		mParams = params;
		state = LoadState.INACTIVE;
		this.errorHandler = errorHandler;
	}

	public abstract UrlResponse run();

	/**
	 * Acts only when the cache config is enabled, and drops the entry stored under the config's
	 * key.
	 */
	public void removeCached()
	{
		if (mParams.getCacheConfig()
				.isEnabled())
		{
			mParams.getCacheConfig()
					.getCacheManager()
					.clear(mParams.getCacheConfig()
							.getKey());
		}
	}
	
	public void cancel()
	{
		this.state = LoadState.CANCELED;
	}

	public boolean isFinished()
	{
		return state == LoadState.FINISHED;
	}

	public boolean isRunning()
	{
		return state == LoadState.RUNNING;
	}

	public boolean isCanceled()
	{
		return state == LoadState.CANCELED;
	}

	public void shutdown()
	{
		return;
	}

	/**
	 * Get the params used in this request.
	 */
	public HttpRequestParams getParams()
	{
		return mParams;
	}

	public LoadState getState()
	{
		return state;
	}

	protected NorneRaException handleError(String url, Throwable throwable)
	{
		return createError(url, null, throwable);
	}

	protected NorneRaException handleError(String url, UrlResponse response)
	{
		return createError(url, response, null);
	}

	/**
	 * Exactly one of response or throwable is expected; if both are null the result is a generic
	 * NetworkException for the unexpected flow.
	 */
	private NorneRaException createError(String url, UrlResponse response, Throwable throwable)
	{
		NorneRaException newError;

		if (response != null)
		{
			// A 401, including the one readResponse synthesizes, always becomes
			// UnauthorizedException and never reaches the handler.
			if (response.isUnauthorized())
			{
				newError = new UnauthorizedException("Unauthorized: " + response.getStatusCode());
			}
			else
			{
				// Treat custom errors using a handler
				if (errorHandler != null)
				{
					try
					{
						// A body that cannot be read as JSON ends the handling here with a
						// NetworkException wrapping that failure, not the status-based error
						// below.
						final JSONObject json = parseJsonBody(response);

						if (json != null)
						{
							NorneRaException customError = errorHandler.responseHandler(json);
							// A null from the handler means it did not recognise the body, so the
							// status message and code are used instead.
							if (customError != null)
							{
								return customError;
							}
						}
					}
					catch (JSONException | IOException e)
					{
						return new NetworkException(e, url);
					}
				}

				newError = new NetworkException(response.getStatusMessage(), response.getStatusCode(), url);
			}
		}
		else if (throwable != null)
		{
			// Both connect and read timeouts map to TimeoutException.
			if (throwable instanceof ConnectTimeoutException || throwable instanceof SocketTimeoutException)
			{
				newError = new TimeoutException(NorneRaException.getFormattedMessage(throwable), url, throwable);

			}
			else if (throwable instanceof NetworkUnavailableException)
			{
				// Passed through unchanged so callers can tell an offline device apart from other
				// I/O failures.
				newError = (NetworkUnavailableException) throwable;

			}
			else if (throwable instanceof IOException)
			{
				newError = new NetworkException(NorneRaException.getFormattedMessage(throwable) + " at url " + url,
						throwable);
			}
			else
			{
				// Anything that is not an IOException is wrapped as unhandled, including runtime
				// errors caught by run's Throwable handler.
				newError = new NorneRaUnhandledException(NorneRaException.getFormattedMessage(throwable),
						throwable);
			}
		}
		else
		{
			newError = new NetworkException("An unexpected flow occurred. No HttpResponse nor error was received");
		}

		return newError;
	}

	@SuppressWarnings("CharsetObjectCanBeUsed")
	private JSONObject parseJsonBody(UrlResponse response) throws IOException, JSONException
	{
		String contentType;
		JSONObject json = null;

		// Parses only a non-empty body whose content type contains application/json; a text/html
		// error page, for example, yields null and so the status-based error. The bytes are
		// decoded as UTF-8 whatever charset was declared.
		if (response.getData() != null && response.getData().length != 0 && (contentType = response.getContentType
				()) != null && contentType.contains("application/json"))
		{
			String jsonStr = new String(response.getData(), "UTF-8");
			json = new JSONObject(jsonStr);
		}
		return json;
	}

	protected void print() throws UnsupportedEncodingException
	{
		Log.d(TAG, "Request " + mParams.getMethod() + " at " + mParams.getUrl());
		Log.d(TAG, "Request Headers: " + mParams.getHeaders());
		if (mParams.getBody() != null)
		{
			// The body text is logged only when params report it readable; otherwise only its size
			// is logged.
			Log.d(TAG, "Request Body: Size: " + mParams.getBody().length + (mParams.isBodyReadable()
					? "bytes, Content:  " + mParams.getBodyAsString() : ""));
		}
	}

}
