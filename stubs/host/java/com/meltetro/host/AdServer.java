/*
 * Stand-in for the AirAds ad server (it cannot be had): GET .../api/ads/get answers, for the
 * request's formatType, the content it holds in stubs/ad-server (a page or a VAST document) with
 * its tracking and landing addresses, echoing formatType as adFormat; a format it holds nothing
 * for gets an empty answer (no fill). It logs and keeps each tracking hit, and serves every video
 * as stubs/ad-server/media.bin with a Content-Length, or chunked when videoLength is off.
 */
package com.meltetro.host;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdServer {
    private final File content;
    private final HttpServer server;
    private final String base;
    /** The tracking hits, as "impression?ad=3", in the order they came. */
    public final List<String> tracked = new ArrayList<>();
    private int requests;
    /** Whether videos go out with a Content-Length; without one they go chunked. */
    public volatile boolean videoLength = true;

    /** Starts on a free port of this machine, with the content in stubs/ad-server, and points the SDK at it. */
    public AdServer() throws IOException {
        this(new File("stubs/ad-server"));
    }

    public AdServer(File content) throws IOException {
        this.content = content;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/air-ads-server/api/ads/get", this::ad);
        server.createContext("/track/", this::track);
        server.createContext("/media/", exchange -> send(exchange, Files.readAllBytes(new File("stubs/ad-server", "media.bin").toPath()), videoLength));
        server.createContext("/landing", exchange -> send(exchange, "<html>landing</html>".getBytes(StandardCharsets.UTF_8)));
        server.start();
        System.setProperty("calrorel.sdk.adServerUrl", base + "/air-ads-server/api/ads/get");
    }

    public void stop() {
        server.stop(0);
    }

    /** The address it answers at. */
    public String base() {
        return base;
    }

    /** How many ads were asked for. */
    public synchronized int requests() {
        return requests;
    }

    private void ad(HttpExchange exchange) throws IOException {
        synchronized (this) {
            requests++;
        }
        Map<String, String> query = query(exchange.getRequestURI());
        String format = query.getOrDefault("formatType", "");
        File[] held = content.listFiles((dir, name) -> name.startsWith(format + "-"));
        if (held == null || held.length == 0) {
            System.out.println("[ad-server] no fill for format " + format);
            send(exchange, new byte[0]);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("adFormat", Integer.parseInt(format));
        answer.addProperty("orientation", "landscape".equals(query.get("orientation")) ? 0 : 1);
        answer.addProperty("content", new String(Files.readAllBytes(held[0].toPath()), StandardCharsets.UTF_8).replace("{base}", base));
        answer.addProperty("targetUrl", base + "/landing?ad=" + format);
        answer.addProperty("impressionTrackingUrl", base + "/track/impression?ad=" + format);
        answer.addProperty("clickTrackingUrl", base + "/track/click?ad=" + format);
        System.out.println("[ad-server] format " + format + " for publisher " + query.get("publisherId") + ", device " + query.get("deviceId"));
        send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void track(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String hit = uri.getPath().substring("/track/".length()) + (uri.getQuery() != null ? "?" + uri.getQuery() : "");
        synchronized (tracked) {
            tracked.add(hit);
        }
        System.out.println("[ad-server] tracked " + hit);
        send(exchange, new byte[0]);
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> values = new LinkedHashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        send(exchange, body, true);
    }

    private static void send(HttpExchange exchange, byte[] body, boolean length) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : length ? body.length : 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
