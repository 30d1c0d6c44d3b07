package com.nornera.android.core.private_;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A NetworkResponse read from an HTTP connection, with its headers.
 */
public class HttpResponse extends NetworkResponse
{
    private Map<String, List<String>> headers;

    public HttpResponse(CoreException error)
    {
        super(error);
    }

    public HttpResponse(ResponseBody body) throws IOException
    {
        super(body);
    }

    public void setHeaders(Map<String, List<String>> headers)
    {
        this.headers = headers;
    }
}
