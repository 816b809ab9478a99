// Stand-in for the link-code lookup service (the linkCodeHost that init passes): link codes name receivers' PINs.
package com.evrebex.synevel.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP on 127.0.0.1: GET /v3/work/linkCode/info?linkCode=CODE answers {code, message, data}, data being the
 * link-code info as JSON text (its private air code is the receiver's PIN); an unknown code gets code 404.
 */
public class LinkCodeService {
    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final Map<String, Receiver> codes = new ConcurrentHashMap<>();

    public static LinkCodeService start(int port) throws IOException {
        return new LinkCodeService(port);
    }

    private LinkCodeService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v3/work/linkCode/info", this::info);
        server.start();
    }

    /** Base URL to pass as linkCodeHost. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The receiver answers to this link code too (as its auth key). */
    public void register(String linkCode, Receiver receiver) {
        codes.put(linkCode, receiver);
        receiver.setLinkCode(linkCode);
    }

    private void info(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String code = query != null && query.startsWith("linkCode=")
                ? URLDecoder.decode(query.substring("linkCode=".length()), "UTF-8") : "";
        Receiver receiver = codes.get(code);
        JsonObject reply = new JsonObject();
        if (receiver == null) {
            reply.addProperty("code", 404);
            reply.addProperty("message", "no such link code");
        } else {
            JsonObject info = new JsonObject();
            info.addProperty("linkCode", code);
            info.addProperty("priAirCode", receiver.pin());
            reply.addProperty("code", 0);
            reply.addProperty("message", "");
            reply.addProperty("data", GSON.toJson(info));
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
