package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.util.Validator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable request description built by chaining setters. Query parameters are kept apart from the
 * url and are joined only by resolveUrl.
 */
public class HttpRequest
{

	private CacheSettings cache;

	private String method;
	private HashMap<String, Object> params;
	private String url;
	private String resolvedUrl;
	private boolean useCache;
	private Context context;

	private HashMap<String, String> headers;
	private byte[] body;
	private boolean bodyIsJson;

	/**
	 * Creates a http request based on given type
	 *
	 * @param context  context
	 * @param specType type
	 */
	public HttpRequest(Context context, RequestType specType)
	{
		Validator.notNull(context, "Context");
		this.context = context;
		this.headers = new HashMap<>();
		this.cache = CacheSettings.createDefault();
		// The request type's path becomes the url as it stands, and the method name comes from the
		// same type.
		setUrl(specType.getPath());
		this.method = specType.getMethodName();
	}

	/**
	 * Initialize the HttpRequest with the given parameters.
	 *
	 * @param context context
	 * @param url     url
	 */
	public HttpRequest(Context context, String url)
	{
		this(context, new RequestType(RequestType.TYPE_GET, url));
	}

	public byte[] getBody()
	{
		return this.body;
	}

	/**
	 * Sets the given body, might be null
	 *
	 * @param jsonObject body to be set for this request
	 * @return this request, for chaining
	 * @throws UnsupportedEncodingException in case of wrong encoding form body
	 */
	public HttpRequest setBody(JSONObject jsonObject) throws UnsupportedEncodingException
	{
		this.body = jsonObject != null ?
				jsonObject.toString().getBytes(HeaderProvider.CHARSET_UTF8) :
				null;
		this.bodyIsJson = true;
		return this;
	}

	/**
	 * Sets the given body, might be null
	 *
	 * @param body body to be set for this request
	 * @return this request, for chaining
	 * @throws UnsupportedEncodingException in case of wrong enconding for this body
	 */
	public HttpRequest setBody(String body) throws UnsupportedEncodingException
	{
		// Any string body is marked as JSON, which makes logRequest print its content.
		this.body = body != null ? body.getBytes(HeaderProvider.CHARSET_UTF8) : null;
		this.bodyIsJson = true;
		return this;
	}

	/**
	 * Sets the given body as an array of bytes, might be null
	 *
	 * @param body body to be set for this request
	 * @return this request, for chaining
	 */
	public HttpRequest setBody(byte[] body)
	{
		this.body = body;
		this.bodyIsJson = false;
		return this;
	}

	public String getUrl()
	{
		// Before resolveUrl, or when no parameters were added, this is the raw url.
		return this.resolvedUrl != null ? this.resolvedUrl : this.url;
	}

	public String getMethod()
	{
		return this.method;
	}

	/**
	 * Resolve the URL, joining the path with its parameters
	 *
	 * @throws UnsupportedEncodingException might occur in case of incompatible encoding
	 * @throws JSONException                might occur while building the query
	 */
	public void resolveUrl() throws UnsupportedEncodingException, JSONException
	{
		// Always builds from the unresolved url, so calling it again does not append the
		// parameters twice.
		if (this.params != null)
		{
			this.resolvedUrl = UrlQueryBuilder.buildQuery(this.url, this.params);
		}
	}

	public HashMap<String, String> getHeaders()
	{
		return this.headers;
	}

	public HttpRequest setHeaders(HashMap<String, String> headers)
	{
		this.headers = headers;
		return this;
	}

	public Context getContext()
	{
		return this.context;
	}

	public HttpRequest setContext(Context context)
	{
		this.context = context;
		return this;
	}

	/**
	 * Add new child parameter to the request
	 *
	 * @param key   key
	 * @param value value
	 * @return type instance that was called, for chaining
	 */
	public HttpRequest addParam(String key, String value)
	{
		// The parameter map is created lazily. Until a parameter is added, resolveUrl leaves the
		// url untouched. A repeated key keeps the last value.
		if (this.params == null)
		{
			this.params = new HashMap<>();
		}
		this.params.put(key, value);
		return this;
	}

	public CacheSettings getCache()
	{
		return this.cache;
	}

	public boolean isCacheable()
	{
		// Reading from the cache needs DEFAULT mode and a cache store. isCacheEnabled accepts any
		// mode other than DISABLED, so writing can be enabled while reading is not.
		return this.cache != null &&
				this.cache.getMode() == CacheSettings.CacheMode.DEFAULT &&
				this.cache.getCache() != null;
	}

	public boolean isCacheEnabled()
	{
		return this.cache != null && this.cache.getMode() != CacheSettings.CacheMode.DISABLED;
	}

	public void setCache(CacheSettings cacheSettings)
	{
		this.cache = cacheSettings;
	}

	public boolean isJsonBody()
	{
		return bodyIsJson;
	}

	public String getBodyString() throws UnsupportedEncodingException
	{
		// Requires a body. Decoding assumes UTF-8, the encoding the string setters use.
		return new String(this.body, "UTF-8");
	}

	/**
	 * Sets request URL
	 *
	 * @param url url for this request
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * Set the useCache flag
	 *
	 * @param useCache value for useCache flag
	 */
	public void setUseCache(boolean useCache)
	{
		this.useCache = useCache;
	}

	/**
	 * Verifies whether cache should be used or not
	 *
	 * @return true if cache is enabled, false otherwise
	 */
	public boolean isUseCache()
	{
		return this.useCache;
	}

	/**
	 * Puts the given header and value, if there is no headers yet, a HashMap is created
	 *
	 * @param header header key
	 * @param value  header value
	 */
	public void putHeader(String header, String value)
	{
		if (this.headers == null)
		{
			this.headers = new HashMap<>();
		}
		this.headers.put(header, value);
	}

}
