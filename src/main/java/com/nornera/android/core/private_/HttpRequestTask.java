/*
 * Runs one HttpRequest over HttpURLConnection and turns the outcome into an HttpResponse.
 * doRequest first resolves the URL and, for cacheable requests, tries the cache; on a miss it
 * sends headers and an optional gzipped body, then reads status, headers and body. In useCache
 * mode a successful body streams into a cache file and the response carries that file's path;
 * otherwise the bytes stay in memory and may be cached afterwards. Cancellation is checked between
 * steps, any thrown failure becomes an error response, and onFinish closes the connection.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.CoreConfig;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.IoUtils;
import com.nornera.android.core.util.Stopwatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class HttpRequestTask extends NetworkTask
{

	/**
	 * Applied separately as the connect timeout and the read timeout, 15 seconds each.
	 */
	private static final int TIMEOUT_MS = 15000;
	private static final String LOG_TAG = LogTags.getTag(HttpRequestTask.class.getSimpleName());

	private HttpURLConnection connection;

	public HttpRequestTask(HttpRequest request, ErrorResponseParser parser)
	{
		super(request, parser);
	}

	@Override
	public NetworkResponse doRequest()
	{
		HttpResponse response = null;

		try
		{
			// Returning here still runs onFinish through finally, but skips the state update after
			// the try.
			if (isCanceled()) return null;

			// Must run before getUrl and the cache lookup, since getUrl returns the resolved URL
			// once parameters have been added.
			request.resolveUrl();

			// A null from readFromCache is a miss, and the request then goes to the network.
			if (request.isCacheable())
			{
				response = readFromCache();
			}

			if (response == null)
			{
				final String url = request.getUrl();
				CacheDirectories.getCacheDirectory(request.getContext());
				final String requestMethod = request.getMethod();
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setReadTimeout(TIMEOUT_MS);
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestMethod(requestMethod);

				// adding headers
				for (Map.Entry<String, String> header : request.getHeaders().entrySet())
				{
					connection.setRequestProperty(header.getKey(), header.getValue());
				}

				// adding body, if present
				byte[] body = request.getBody();
				if (body != null)
				{
					// The body is compressed only when the header value is exactly "gzip"; the
					// header was already set above, so the server is told about the compression.
					if (request.getHeaders().containsKey(HeaderProvider.HEADER_CONTENT_ENCODING) &&
							request.getHeaders().get(HeaderProvider.HEADER_CONTENT_ENCODING)
									.equals(HeaderProvider.ENCODING_GZIP))
					{
						body = HeaderProvider.gzip(body);
					}

					// HttpURLConnection throws on getOutputStream unless output was enabled first.
					connection.setDoOutput(true);
					connection.getOutputStream().write(body);
				}

				if (CoreConfig.isLoggingEnabled())
				{
					logRequest();
				}

				Stopwatch timer = new Stopwatch();

				if (isCanceled()) return null;
				connection.connect();

				if (isCanceled()) return null;
				response = readResponse(connection);

				if (isCanceled()) return null;
				response.setUrl(url);
				// A non-2xx status gets an error built from the response. A success is cached here
				// only when useCache is off, because in useCache mode readToCache has already
				// stored the body.
				if (!response.isSuccess())
				{
					response.setError(buildError(url, response));
				} else if (request.isCacheEnabled() && !request.isUseCache())
				{
					writeCache(connection, response.getBytes());
				}

				if (CoreConfig.isLoggingEnabled())
				{
					Log.d(LOG_TAG, "Request at " + request.getUrl() + " finished in " +
							timer.elapsedMillis() + " milliseconds.");
					response.logResponse();
				}
			}
		} catch (Throwable e)
		{
			// Catching Throwable means runtime failures also come back as a response carrying the
			// error instead of propagating to the caller.
			CoreException error = buildError(request.getUrl(), e);
			response = new HttpResponse(error);

		} finally
		{
			onFinish();
		}

		// A canceled task returns null even when a response was built; both branches leave the
		// state FINISHED.
		if (isCanceled())
		{
			response = null;
			state = RequestState.FINISHED;
		} else
		{
			state = RequestState.FINISHED;
		}

		return response;
	}

	private HttpResponse readResponse(HttpURLConnection connection) throws IOException
	{
		// The cast picks the ResponseBody constructor for a null argument; the status is filled in
		// below.
		HttpResponse response = new HttpResponse((ResponseBody) null);

		// read response headers
		response.setHeaders(connection.getHeaderFields());
		String contentType = connection.getContentType();
		if (contentType != null)
		{
			// Stores only the media type: "application/json; charset=utf-8" becomes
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
			/**
			 * Some HttpExceptions will come with the message "No authentication challenges found",
			 * since the Android does not consider this information as an HTTP code, we hardcoded
			 * the status code in this case to be 401 since this error is probably linked to an
			 * unauthorized exception.
			 */
			if(e != null && e.getMessage() != null && e.getMessage().contains("No authentication challenges"))
			{
				response.setStatusCode(HttpURLConnection.HTTP_UNAUTHORIZED);
				response.setStatusMessage("Unauthorized");
			}
			else
			{
				// Any other status failure propagates to doRequest, which turns it into an error
				// response.
				throw e;
			}
		}

		// reading response body
		response.setBody(readBody(response, connection));

		return response;
	}

	private ResponseBody readBody(HttpResponse response, HttpURLConnection connection) throws IOException
	{
		InputStream inputStream;
		// Only 2xx responses are read from the input stream; other statuses use the error stream,
		// which readStream accepts as null and turns into an empty body.
		if (response.isSuccess())
		{
			inputStream = connection.getInputStream();
		} else
		{
			inputStream = connection.getErrorStream();
		}

		// reading request result
		return response.isSuccess() && this.request.isUseCache() ?
				readToCache(inputStream) : readStream(inputStream);
	}

	private ResponseBody readStream(InputStream inputStream) throws IOException
	{
		ResponseBody body = new ResponseBody();
		if (inputStream != null)
		{
			ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream();
			try
			{
				int nRead;
				byte[] data = new byte[IoUtils.BUFFER_SIZE];

				// On cancellation the loop stops early and the body holds only the bytes read so
				// far.
				while (!isCanceled() && (nRead = inputStream.read(data)) != -1)
				{
					contentBuffer.write(data, 0, nRead);
				}

				// final response
				byte[] bytes = contentBuffer.toByteArray();
				body.setBytes(bytes);
				body.setSize(bytes.length);
			} finally
			{
				inputStream.close();
			}
		}
		return body;
	}

	/**
	 * Streams the body into a temp file for the cache key, then commits it, and returns the final
	 * file's absolute path in UTF-8 in place of the content; the size counts the bytes streamed.
	 */
	private ResponseBody readToCache(InputStream inputStream) throws IOException
	{
		ResponseBody body = new ResponseBody();

		KeyValueCache cache = this.request.getCache().getCache();
		final String key = this.request.getCache().getKey();
		final File tempFile = cache.getTempFile(key);

		if (tempFile.exists())
		{
			tempFile.delete();
		}

		// Failing to create the temp file, or having no stream, cancels the task before the
		// IOException, so doRequest returns null.
		if (!tempFile.createNewFile() || inputStream == null)
		{
			cancel();
			throw new IOException();
		}

		final FileOutputStream outputStream = new FileOutputStream(tempFile);
		try
		{
			int nRead;
			byte[] data = new byte[IoUtils.BUFFER_SIZE];

			while (!isCanceled() && (nRead = inputStream.read(data)) != -1)
			{
				outputStream.write(data, 0, nRead);
				body.setSize(body.getSize() + nRead);
			}

			// A download stopped by cancellation is never committed; the temp file is deleted
			// afterwards whatever happened.
			if (!isCanceled())
			{
				cache.commit(key);
			}
		} finally
		{
			if (tempFile.exists())
			{
				tempFile.delete();
			}

			outputStream.close();
			inputStream.close();
		}

		final File finalFile = cache.getFile(key);

		body.setBytes(finalFile.getAbsolutePath().getBytes("UTF-8"));

		return body;
	}

	@Override
	public void onFinish()
	{
		// The connection is still null when the response came from the cache or the failure
		// happened before it was opened.
		super.onFinish();
		if (this.connection != null)
		{
			this.connection.disconnect();
		}
	}

	private HttpResponse readFromCache() throws IOException
	{
		CacheSettings cacheSettings = request.getCache();
		KeyValueCache cache = cacheSettings.getCache();
		HttpResponse response = null;
		if (cache.contains(cacheSettings.getKey()))
		{
			byte[] cachedBytes = null;
			// With useCache the entry is the file readToCache committed, so a hit gives its absolute
			// path in UTF-8, as readToCache does.
			if (request.isUseCache())
				cachedBytes = cache.getFile(cacheSettings.getKey()).getAbsolutePath().getBytes("UTF-8");
			else
				cachedBytes = cache.getBytes(cacheSettings.getKey());

			// An entry that cannot be read is no hit, so the request goes to the network.
			if (cachedBytes == null) return null;

			if (CoreConfig.isLoggingEnabled())
			{
				Log.d(LOG_TAG, "Request at " + request.getUrl() + " finished with cached value");
			}

			ResponseBody body = new ResponseBody(cachedBytes, 0, true);
			response = new HttpResponse(body);
		}
		return response;
	}

	private void writeCache(HttpURLConnection connection, byte[] bytes)
	{
		// Lowercasing with Locale.US makes "No-Store" match too; a substring match on either
		// directive skips caching.
		final String cacheControlHeader = connection.getHeaderField(HeaderProvider.HEADER_CACHE_CONTROL);
		boolean hasNoCache = false;
		if (cacheControlHeader != null)
		{
			final String lowerControl = cacheControlHeader.toLowerCase(Locale.US);
			hasNoCache = lowerControl.contains(HeaderProvider.CACHE_NO_CACHE) ||
					lowerControl.contains(HeaderProvider.CACHE_NO_STORE);
		}
		if (!hasNoCache)
		{
			if (CoreConfig.isLoggingEnabled())
			{
				Log.d(LOG_TAG, "Caching response for url " + request.getUrl());
			}
			KeyValueCache cache = request.getCache().getCache();
			cache.putBytes(request.getCache().getKey(), bytes);
		}
	}
}
