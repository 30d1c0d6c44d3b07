// Stand-in for the ad platform's servers that the SDK calls: a small HTTP server on 127.0.0.1, on a free port,
// that keeps every request it receives (see the class comment for its routes).
package com.nornera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ad platform's servers, on 127.0.0.1 and a free port (JDK HttpServer). It keeps
 * every request it receives. Routes: the analytics upload (POST .../ads/v1) takes a JSON batch
 * {"records": [...]}, keeps the records and answers how many it stored. Any route answers with the
 * status set by failWith, when one is set.
 */
public class AdPlatformServer
{
    /** One received request; a gzip body is kept unzipped. */
    public static final class Received
    {
        public final String method;
        public final String path;
        public final byte[] body;

        Received(String method, String path, byte[] body)
        {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String bodyText()
        {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final List<JSONObject> analyticsRecords = new CopyOnWriteArrayList<>();
    private volatile int failStatus;

    public AdPlatformServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to set as the SDK's endpoint property. */
    public String getBaseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes every route answer with this status (with an error body); 0 answers normally. */
    public void failWith(int status)
    {
        failStatus = status;
    }

    public List<Received> getReceived()
    {
        return new ArrayList<>(received);
    }

    public List<JSONObject> getAnalyticsRecords()
    {
        return new ArrayList<>(analyticsRecords);
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        byte[] body = readAll(exchange.getRequestBody());
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
        {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        String path = exchange.getRequestURI().getPath();
        received.add(new Received(exchange.getRequestMethod(), path, body));
        try
        {
            if (failStatus != 0)
            {
                reply(exchange, failStatus, error("server.failure#Stand-in failure"));
            }
            else if (path.endsWith("/ads/v1") && "POST".equals(exchange.getRequestMethod()))
            {
                JSONArray records = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("records");
                for (int i = 0; i < records.length(); i++)
                {
                    analyticsRecords.add(records.getJSONObject(i));
                }
                reply(exchange, 200, "{\"stored\":" + records.length() + "}");
            }
            else
            {
                reply(exchange, 404, error("not_found#" + path));
            }
        }
        catch (Exception e)
        {
            reply(exchange, 400, error("bad_request#" + e));
        }
    }

    private static String error(String error)
    {
        return "{\"errors\":[" + JSONObject.quote(error) + "]}";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException
    {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody())
        {
            output.write(bytes);
        }
    }

    private static byte[] readAll(InputStream input) throws IOException
    {
        try (InputStream in = input)
        {
            return in.readAllBytes();
        }
    }
}
