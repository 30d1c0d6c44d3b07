package com.nornera.android.core.private_;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A NetworkResponse read from an HTTP connection.
 */
public class HttpResponse extends NetworkResponse
{
    /**
     * A response carrying only the error, with no body.
     */
    public HttpResponse(CoreException error)
    {
        super(error);
    }

    public HttpResponse(ResponseBody body) throws IOException
    {
        super(body);
    }

    /** HttpRequestTask hands over the connection's headers; nothing here reads them. */
    public void setHeaders(Map<String, List<String>> headers)
    {
    }
}
