/*
 * Pairs a request path with an integer type that maps to an HTTP method name. The path is
 * rewritten at construction when the endpoint system property is set. format and toSpec rewrite
 * the path in place and return this, so calls can be chained.
 */
package com.nornera.android.core.private_;

public final class RequestType
{
	public static final int TYPE_GET = 0;
	public static final int TYPE_POST = 1;
	/**
	 * PUT and DELETE are reachable from outside only through the put and delete factories.
	 */
	private static final int TYPE_PUT = 2;
	private static final int TYPE_DELETE = 3;

	private String path;
	private final int type;

	private UrlQueryBuilder cachedSpec;

	/**
	 * System property that points the endpoints on hosts under adplatform.example at another server,
	 * e.g. "http://127.0.0.1:8080" for a local stand-in. Unset, the endpoints stay as written.
	 */
	public static final String ENDPOINT_PROPERTY = "nornera.endpoint";

	public RequestType(int type, String path)
	{
		this.type = type;
		this.path = resolveEndpoint(path);
	}

	static String resolveEndpoint(String url)
	{
		String base = System.getProperty(ENDPOINT_PROPERTY);
		return base == null || url == null ? url : url.replaceFirst("^https?://[^/]*adplatform\\.example", base);
	}

	public RequestType(RequestType other)
	{
		// The path is copied as already resolved, and the cached spec is not copied.
		this.type = other.type;
		this.path = other.path;
	}

	public static RequestType get(String path)
	{
		return new RequestType(TYPE_GET, path);
	}

	public static RequestType post(String path)
	{
		return new RequestType(TYPE_POST, path);
	}

	public static RequestType put(String path)
	{
		return new RequestType(TYPE_PUT, path);
	}

	public static RequestType delete(String path)
	{
		return new RequestType(TYPE_DELETE, path);
	}

	public String getMethodName()
	{
		String method;
		switch (this.type)
		{
		case TYPE_POST:
			method = HeaderProvider.METHOD_POST;
			break;

		case TYPE_PUT:
			method = HeaderProvider.METHOD_PUT;
			break;

		case TYPE_DELETE:
			method = HeaderProvider.METHOD_DELETE;
			break;

		// Any type value outside the four constants is sent as GET.
		default:
		case TYPE_GET:
			method = HeaderProvider.METHOD_GET;
			break;
		}
		return method;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public RequestType format(Object... args)
	{
		// The path is the format pattern, so "/users/%s" with 42 becomes "/users/42".
		this.path = String.format(path, args);
		return this;
	}

	public RequestType toSpec()
	{
		this.path = getSpec().toString();
		return this;
	}

	private UrlQueryBuilder getSpec()
	{
		// Built from the path on first use and then reused, so later setPath or format calls do
		// not change it.
		if(cachedSpec == null)
		{
			cachedSpec = new UrlQueryBuilder(this.path);
		}
		return cachedSpec;
	}
}
