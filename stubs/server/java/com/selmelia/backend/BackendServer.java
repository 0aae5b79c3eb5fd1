package com.selmelia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the app's backend (mobapi, GreenDay, tutormeet), which can't be had here: an
 * in-process HTTP server on this machine's loopback address. Each area of the backend installs its
 * routes; each reply is computed from the request and the in-memory {@link BackendState}.
 */
public class BackendServer {

    /** One endpoint: returns the reply object (serialised with Gson) or a String sent as it is. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** What a route sees of a request: query, form and JSON body parameters merged into {@link #params}. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;
        public final JsonObject json;
        /** the body as sent (binary uploads) */
        public byte[] bytes;

        Request(String method, String path, String body, JsonObject json) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.json = json;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    public final BackendState state = new BackendState();

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
    }

    /** Routes are keyed by the path below the server's root, e.g. "mobcommon/webapi/session/1/getTime". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/": the value of the app's local host setting. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            String body = new String(bytes, StandardCharsets.UTF_8);
            JsonObject json = null;
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.trim().startsWith("{")) {
                JsonElement element = JsonParser.parseString(body);
                json = element.isJsonObject() ? element.getAsJsonObject() : null;
            }
            Request request = new Request(exchange.getRequestMethod(), path, body, json);
            request.bytes = bytes;
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k, v.isEmpty() ? "" : v.get(0)));
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            if (json != null) {
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    JsonElement v = e.getValue();
                    request.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else if (contentType == null || contentType.contains("form-urlencoded")) {
                parseQuery(body, request.params);
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "{\"status\":404,\"msg\":\"no such endpoint: " + path + "\"}");
                return;
            }
            Object reply = route.handle(request);
            send(exchange, 200, reply instanceof String ? (String) reply : GSON.toJson(reply));
        } catch (Exception e) {
            send(exchange, 500, "{\"status\":500,\"msg\":\"" + e + "\"}");
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
