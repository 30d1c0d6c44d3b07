// Stand-in for the network services the program reports to (here Sentry's event store): a small
// HTTP server on 127.0.0.1, on a free port, that takes Sentry's store requests
// (POST /api/<project>/store/, gzip JSON) and keeps each event it received.
package com.nornera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class StandInServer {
    /** The JSON of each Sentry event received, in order. */
    public final List<String> sentryEvents = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::sentryStore);
        server.start();
    }

    /** A DSN that points Sentry at this server, sending each event before capture returns. */
    public String sentryDsn() {
        return "http://public:secret@127.0.0.1:" + server.getAddress().getPort() + "/1?async=false";
    }

    public void stop() {
        server.stop(0);
    }

    private void sentryStore(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/store/")) {
            reply(exchange, 404, "{}");
            return;
        }
        InputStream body = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        String event = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        sentryEvents.add(event);
        reply(exchange, 200, "{\"id\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
