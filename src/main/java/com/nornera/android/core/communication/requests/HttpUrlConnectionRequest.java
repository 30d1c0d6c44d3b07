/*
 * Runs one request over HttpURLConnection. run first checks the cache, otherwise opens a
 * connection, sends headers and body, reads status and body, then records an error or caches the
 * result. A response holds either the raw bytes or, in store-data mode, the UTF-8 bytes of a cache
 * file path the body was streamed into; a cache hit returns the same two forms. Cancellation is
 * polled between steps and while reading, and any throwable becomes a response carrying the error.
 */
package com.nornera.android.core.communication.requests;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.cache.CacheManager;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.HttpUrlConnectionResponse;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.LoadState;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.OperationTimer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class HttpUrlConnectionRequest extends HttpRequest
{

	private final static String TAG = Logger.makeTag(HttpUrlConnectionRequest.class.getSimpleName());

	/**
	 * Kept as a field so shutdown can disconnect it; it is set only when run reaches the network.
	 */
	private HttpURLConnection connection;

	public HttpUrlConnectionRequest(HttpRequestParams params, ErrorHandlerManager errorHandler)
	{
		super(params, errorHandler);
	}

	@Override
	public UrlResponse run()
	{

		HttpUrlConnectionResponse response = null;

		try
		{
			// Canceled before starting: no URL is built, and state stays CANCELED because early
			// returns skip the state update at the end.
			if (isCanceled())
			{
				// Do nothing
				return null;
			}

			mParams.buildUrl();

			if (mParams.isCacheEnabled())
			{
				response = loadFromCache();
			}

			if (response == null)
			{
				String url = mParams.getUrl();
				// Fails before any connection is opened when there is no network; createError
				// passes that exception through unchanged.
				NetworkAccessTools.validateNetworkAvailable(mParams.getContext());
				final String method = mParams.getMethod();

				connection = (HttpURLConnection) (new URL(url)).openConnection();
				// Both timeouts are 15000 ms; when one expires, createError maps the resulting
				// exception to TimeoutException.
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestMethod(method);

				for (Map.Entry<String, String> headerLine : mParams.getHeaders()
						.entrySet())
				{
					connection.setRequestProperty(headerLine.getKey(), headerLine.getValue());
				}

				connection.setDoInput(true);

				if (mParams.getBody() != null)
				{
					connection.setDoOutput(true);
					connection.getOutputStream()
							.write(mParams.getBody());
				}

				if (Environment.isCommunicationDebug())
				{
					print();
				}

				// Timing starts here, so the logged duration covers connecting and reading, not
				// the request setup.
				OperationTimer timer = new OperationTimer();

				if (isCanceled())
				{
					return null;
				}

				connection.connect();

				if (isCanceled())
				{
					return null;
				}

				response = readResponse(connection);

				if (isCanceled())
				{
					// Do not proceed
					return null;
				}
				else
				{
					// set url
					response.setRequestedUrl(url);

					// handles error case, if any
					if (!response.isSuccessful())
					{
						response.setErrorReceived(this.handleError(url, response));
					}
					// cache
					else
					{
						// In store-data mode readBody already streamed the body into the cache
						// file and data holds only its path, so only in-memory responses are
						// written here.
						if (this.mParams.isResponseCacheable() && !this.mParams.shouldStoreData())
						{
							cacheResponse(connection, response.getData());
						}
					}

					if (Environment.isCommunicationDebug())
					{
						Log.d(TAG, "Request at " + mParams.getUrl() + " finished in " + timer.getDuration() + " " +
								"milliseconds.");
						response.print();
					}
				}

			}
		}
		catch (Throwable e)
		{
			// Covers every failure above, including the IOException rethrown by readResponse, and
			// returns a response with the error instead of throwing.
			response = new HttpUrlConnectionResponse(handleError(mParams.getUrl(), e));
		}
		finally
		{
			shutdown();
		}

		// A cancel that lands in the final steps still discards the response, though state ends
		// FINISHED on both branches.
		if (isCanceled())
		{
			response = null;
			this.state = LoadState.FINISHED;
		}
		else
		{
			this.state = LoadState.FINISHED;
		}

		return response;
	}

	private HttpUrlConnectionResponse readResponse(HttpURLConnection connection) throws IOException
	{

		HttpUrlConnectionResponse response = new HttpUrlConnectionResponse((byte[]) null);
		response.setHeaders(connection.getHeaderFields());
		String contentType = connection.getContentType();
		if (contentType != null)
		{
			// Keeps only the media type; for example, "application/json; charset=utf-8" becomes
			// "application/json".
			response.setContentType(contentType.split(";")[0].trim());
		}

		try
		{
			response.setStatusCode(connection.getResponseCode());
			response.setStatusMessage(connection.getResponseMessage());
		}
		catch (IOException e)
		{
			// Catch unauthorized errors
			String exceptionMessage = e.getMessage();
			// An IOException with this text is recorded as 401 Unauthorized so createError yields
			// UnauthorizedException; any other failure propagates to run.
			if (exceptionMessage != null && exceptionMessage.contains("No authentication challenges"))
			{
				response.setStatusCode(401);
				response.setStatusMessage("Unauthorized");
			}
			else
			{
				throw e;
			}
		}

		response.setData(readBody(response, connection));

		return response;

	}

	private byte[] readBody(HttpUrlConnectionResponse response, HttpURLConnection connection) throws
			IOException
	{
		InputStream inputStream;
		byte[] result;

		if (response.isSuccessful())
		{
			// Error bodies come from the error stream, which can be null; readStream then returns
			// null data.
			inputStream = connection.getInputStream();
		}
		else
		{
			inputStream = connection.getErrorStream();
		}

		// Only successful bodies go to the cache file; error bodies are always read into memory.
		if (response.isSuccessful() && (this.mParams.shouldStoreData()))
		{
			result = cacheStream(inputStream);
		}
		else
		{
			result = readStream(inputStream);
		}

		return result;
	}

	private byte[] readStream(InputStream is) throws IOException
	{

		byte[] result = null;

		if (is != null)
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			try
			{
				byte[] buffer = new byte[4096];

				int bytesRead;

				// Stops early on cancel, leaving partial data that run then discards.
				while (!isCanceled() && -1 != (bytesRead = is.read(buffer)))
				{
					os.write(buffer, 0, bytesRead);
				}

				result = os.toByteArray();

			}
			finally
			{
				is.close();
			}
		}

		return result;
	}

	/**
	 * Streams the body into the key's temp file and renames it to the key only if not canceled,
	 * then registers the final file with the cache and returns its absolute path as UTF-8 bytes,
	 * the same form loadFromCache returns in store-data mode.
	 */
	private byte[] cacheStream(InputStream is) throws IOException
	{

		CacheManager cacheManager = mParams.getCacheConfig()
				.getCacheManager();
		String key = mParams.getCacheConfig()
				.getKey();
		File tempFile = cacheManager.getTempFile(key);

		if (is != null)
		{
			FileOutputStream os = new FileOutputStream(tempFile);

			try
			{
				byte[] buffer = new byte[4096];

				int bytesRead;

				while (!isCanceled() && -1 != (bytesRead = is.read(buffer)))
				{
					os.write(buffer, 0, bytesRead);
				}

				if (!isCanceled())
				{
					cacheManager.setTempFileCompleted(key);
				}
			}
			finally
			{
				os.close();
				is.close();
			}
		}

		File result = cacheManager.getFile(key);
		cacheManager.put(result);

		return result.getAbsolutePath()
				.getBytes("UTF-8");
	}

	/**
	 * Disconnects the underlying HttpURLConnection, if any.
	 */
	@Override
	public void shutdown()
	{
		super.shutdown();
		if (connection != null)
		{
			// Called from run's finally, so the connection is released after every attempt.
			connection.disconnect();
		}
	}

	private HttpUrlConnectionResponse loadFromCache() throws IOException
	{

		CacheConfig cacheConfig = this.mParams.getCacheConfig();
		CacheManager cacheManager = cacheConfig.getCacheManager();
		HttpUrlConnectionResponse result = null;

		if (cacheManager.isCached(cacheConfig.getKey()))
		{

			byte[] cachedResponse = null;

			// In store-data mode the hit is the file path, not its contents, so nothing is read
			// from disk.
			if (this.mParams.shouldStoreData())
			{
				cachedResponse = cacheManager.getFilePath(cacheConfig.getKey())
						.getBytes("UTF-8");
			}
			else
			{
				// Null if the read fails; that is no cache hit, so run goes to the network.
				cachedResponse = cacheManager.get(cacheConfig.getKey());
				if (cachedResponse == null)
				{
					return null;
				}
			}

			if (Environment.isCommunicationDebug())
			{
				Log.d(TAG, "Request at " + mParams.getUrl() + " finished with cached value");
			}

			result = new HttpUrlConnectionResponse(cachedResponse);

		}

		return result;
	}

	private void cacheResponse(HttpURLConnection connection, byte[] data)
	{

		// Fully respect the Cache-Control "no-store/no-cache" directive if any
		String cacheControl = connection.getHeaderField("Cache-Control");
		if (cacheControl != null)
		{
			// Lowercased with Locale.US so "No-Cache" matches whatever the device locale; a header
			// of "private, no-cache", for example, prevents caching.
			cacheControl = cacheControl.toLowerCase(Locale.US);
			if (cacheControl.contains("no-cache") || cacheControl.contains("no-store"))
			{
				return;
			}
		}

		if (Environment.isCommunicationDebug())
		{
			Log.d(TAG, "Caching response for url " + mParams.getUrl());
		}

		// CacheManager.put logs and swallows write failures, so a failed cache write leaves the
		// successful response intact.
		mParams.getCacheConfig()
				.getCacheManager()
				.put(mParams.getCacheConfig()
						.getKey(), data);
	}
}
