/*
 * Collects HTTP method names, header names and values, and small factories for common header maps
 * used when requests are built and sent. It also checks whether a response content type satisfies
 * an Accept value and gzips request bodies. Every factory call returns a new map, so callers can
 * add to it without changing what other calls return.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

public final class HeaderProvider
{

	private HeaderProvider()
	{
		// static class
	}

	/**
	 * These method names are the values RequestType hands to the connection as the request method.
	 */
	static final String METHOD_POST = "POST";
	static final String METHOD_GET = "GET";
	static final String METHOD_PUT = "PUT";
	static final String METHOD_DELETE = "DELETE";

	public static final String HEADER_CACHE_CONTROL = "Cache-Control";
	public static final String CACHE_NO_CACHE = "no-cache";
	public static final String CACHE_NO_STORE = "no-store";

	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	static final String ACCEPT_ANY = "*/*";
	public static final String MIME_JSON = "application/json";
	public static final String MIME_TEXT = "text/plain";
	public static final String MIME_HTML = "text/html";
	public static final String HEADER_ACCEPT = "Accept";
	public static final String CHARSET_UTF8 = "UTF-8";
	public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
	public static final String ENCODING_GZIP = "gzip";

	private static final String HEADER_USER_AGENT = "User-Agent";

	public static HashMap<String, String> gzipHeaders()
	{
		HashMap<String, String> gzipHeaders = new HashMap<String, String>();
		gzipHeaders.put(HEADER_CONTENT_ENCODING, ENCODING_GZIP);
		return gzipHeaders;
	}

	public static HashMap<String, String> jsonHeaders()
	{
		HashMap<String, String> jsonHeaders = new HashMap<String, String>();
		jsonHeaders.put(HEADER_ACCEPT, MIME_JSON);
		return jsonHeaders;
	}

	public static HashMap<String, String> anyHeaders()
	{
		HashMap<String, String> anyHeaders = new HashMap<String, String>();
		anyHeaders.put(HEADER_ACCEPT, ACCEPT_ANY);
		return anyHeaders;
	}

	public static HashMap<String, String> htmlHeaders(Context context)
	{
		HashMap<String, String> headers = new HashMap<>();
		headers.put(HEADER_ACCEPT, MIME_HTML);
		headers.put(HEADER_USER_AGENT, UserAgent.getUserAgent(context));
		return headers;
	}

	public static HashMap<String, String> basicAuthHeaders(final String clientId, final String clientSecret)
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		// NO_WRAP keeps the Base64 text on one line, as a header value needs; with id "a" and
		// secret "b" the header is "Basic YTpi".
		final String credentials = Base64.encodeToString((clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP);
		headers.put("Authorization", "Basic " + credentials);
		// The form content type fits the body returned by clientCredentialsGrant.
		headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		return headers;
	}

	public static String clientCredentialsGrant()
	{
		return "grant_type=client_credentials";
	}

	/**
	 * Compares type and subtype separately; a "*" in Accept takes any, and the content type's
	 * parameters are left out. For example, "application/json" accepts
	 * "application/json; charset=utf-8" but not "text/plain".
	 */
	public static boolean acceptsType(String accept, String contentType)
	{
		// There is no type in Accept, so returning true, of if accept type is equal to */*
		if (accept == null || accept.equals(ACCEPT_ANY)) return true;

		// without a content type there is nothing to match
		if (contentType == null) return false;

		final String[] acceptParts = accept.split("/");
		// Parameters after ";" are dropped and spaces trimmed before the split, so only type and
		// subtype are compared.
		final String[] typeParts = contentType.split(";")[0].trim().split("/");

		// we check if Content-Type and Accept Types matches
		return (acceptParts[0].equals("*") || typeParts[0].equals(acceptParts[0])) &&
				(acceptParts[1].equals("*") || typeParts[1].equals(acceptParts[1]));
	}

	public static byte[] gzip(byte[] body) throws IOException
	{
		ByteArrayOutputStream bos = null;
		GZIPOutputStream gzip = null;
		try
		{
			bos = new ByteArrayOutputStream();
			// Closing the gzip stream in finally writes the gzip trailer; the bytes are taken only
			// after it, so the result is a complete stream. A failure while closing propagates to
			// the caller.
			gzip = new GZIPOutputStream(bos);
			gzip.write(body);
			gzip.flush();
		} finally
		{
			if (gzip != null)
			{
				gzip.close();
			}
		}
		return bos.toByteArray();
	}

}
