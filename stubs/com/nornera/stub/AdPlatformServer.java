// Stand-in for the network services the program calls, the ad platform's servers and Sentry's event store: a small
// HTTP server on 127.0.0.1, on a free port, that keeps every request it receives (see the class comment for its routes).
package com.nornera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ad platform's servers, on 127.0.0.1 and a free port (JDK HttpServer). It keeps
 * every request it receives. Routes: the analytics upload (POST .../ads/v1) takes a JSON batch
 * {"records": [...]}, keeps the records and answers how many it stored. The ad request (POST
 * .../api/v4/ad_for?ad_unit_id=...) answers a display ad of the requested unit type whose markup,
 * impression, viewability, click and page-view URLs point back here (GET /track/...), or an
 * "ads.invalid_ad_unit" error for an ad unit not added with addAdUnit (no id takes the default unit).
 * The ad opens its landing page in the SDK's browser, or its deep link (adapp://landing/N) when an app
 * takes it; GET /image/... answers a small PNG picture. The ads config (.../v3/ads_config) answers the analytics and viewability settings and the server's
 * time. Sentry's store requests (POST /api/<project>/store/) keep each event's JSON. Any route answers with the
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
    /** The JSON of each Sentry event received, in order. */
    public final List<String> sentryEvents = new CopyOnWriteArrayList<>();
    private volatile int failStatus;
    private final Set<String> adUnits = new CopyOnWriteArraySet<>();
    private volatile String adAnswer;
    private final AtomicInteger adCount = new AtomicInteger();

    public AdPlatformServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private static AdPlatformServer shared;

    /**
     * One server for the whole run, set as the SDK's endpoint property ("nornera.endpoint"): the ads
     * endpoints are resolved once, when their class loads, so every test and run that reaches them
     * must use the same server.
     */
    public static synchronized AdPlatformServer shared() throws IOException
    {
        if (shared == null)
        {
            shared = new AdPlatformServer();
        }
        System.setProperty("nornera.endpoint", shared.getBaseUrl());
        return shared;
    }

    /** The base URL to set as the SDK's endpoint property. */
    public String getBaseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A DSN that points Sentry at this server, sending each event before capture returns. */
    public String sentryDsn()
    {
        return "http://public:secret@127.0.0.1:" + server.getAddress().getPort() + "/1?async=false";
    }

    /** Makes every route answer with this status (with an error body); 0 answers normally. */
    public void failWith(int status)
    {
        failStatus = status;
    }

    /** Makes the ad request serve this ad unit id. */
    public void addAdUnit(String adUnitId)
    {
        adUnits.add(adUnitId);
    }

    /** Makes the ad request answer this body (status 200) instead of an ad; null answers normally. */
    public void answerAdsWith(String body)
    {
        adAnswer = body;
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
            else if (path.endsWith("/store/") && "POST".equals(exchange.getRequestMethod()))
            {
                sentryEvents.add(new String(body, StandardCharsets.UTF_8));
                reply(exchange, 200, "{\"id\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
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
            else if (path.endsWith("/api/v4/ad_for") && "POST".equals(exchange.getRequestMethod()))
            {
                answerAd(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            }
            else if (path.endsWith("/v3/ads_config"))
            {
                JSONObject analytics = new JSONObject().put("server_ts", System.currentTimeMillis()).put("se", true)
                        .put("enabled", true);
                JSONObject viewability = new JSONObject().put("ad_view_time", 1000).put("video_time", 2000)
                        .put("view_ratio", 0.5);
                reply(exchange, 200, new JSONObject().put("analytics_config", analytics)
                        .put("viewability_config", viewability).toString());
            }
            else if (path.startsWith("/image/"))
            {
                BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, 0x3366CC);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream output = exchange.getResponseBody())
                {
                    png.writeTo(output);
                }
            }
            else if (path.startsWith("/track/"))
            {
                reply(exchange, 200, "{}");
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

    private void answerAd(HttpExchange exchange, JSONObject request) throws Exception
    {
        String query = exchange.getRequestURI().getQuery();
        String adUnitId = query != null && query.startsWith("ad_unit_id=") ? query.substring("ad_unit_id=".length()) : null;
        if (adAnswer != null)
        {
            reply(exchange, 200, adAnswer);
            return;
        }
        if (adUnitId != null && !adUnits.contains(adUnitId))
        {
            reply(exchange, 400, error("ads.invalid_ad_unit#Unknown ad unit " + adUnitId));
            return;
        }
        String track = getBaseUrl() + "/track/";
        int n = adCount.incrementAndGet();
        JSONObject size = request.optJSONObject("unit_size");
        JSONObject ad = new JSONObject()
                .put("content_type", "display")
                .put("ad_unit_type", request.getString("ad_unit_type"))
                .put("campaign_id", "campaign-" + n)
                .put("creative_id", "creative-" + n)
                .put("size", size != null ? size : new JSONObject().put("width", 320).put("height", 50))
                .put("markup", "<html><body style=\"margin:0\"><a href=\"" + track + "landing/" + n
                        + "\">Ad " + n + "</a><img src=\"" + track + "impression/" + n + "\"/></body></html>")
                .put("viewability_url", track + "viewability/" + n)
                .put("viewability_urls", new JSONArray().put(track + "viewability/" + n).put(track + "impression/" + n))
                .put("page_view_urls", new JSONArray().put(track + "page_view/" + n))
                .put("click_url", track + "click/" + n)
                .put("back_to_application_url", track + "back/" + n)
                .put("click_destination_urls", new JSONObject().put("landing", track + "landing/" + n))
                .put("deeplink_urls", new JSONObject().put("landing", "adapp://landing/" + n))
                .put("use_external_browser", false)
                .put("ad_request_id", "request-" + n);
        reply(exchange, 200, new JSONObject().put("ad", ad).put("config", new JSONObject().put("refresh_interval", 30000))
                .toString());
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
