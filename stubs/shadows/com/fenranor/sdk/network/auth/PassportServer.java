// Stand-in for the sign-in (passport) server that AuthEngine calls: POST passport/api/token on 127.0.0.1.
package com.fenranor.sdk.network.auth;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Exchanges a known third-party token (the Bearer token, sent again as the body's authCode) for a
 * new access token; an unknown or mismatched token gets 401 with {code, message}.
 */
public class PassportServer {
    public static final int CODE_INVALID_TOKEN = 401001;

    private final HttpServer server;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> issued = new ConcurrentHashMap<>();

    public PassportServer() throws IOException {
        this(0);
    }

    /** On 127.0.0.1 at this port (0: any free one). */
    public PassportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/passport/api/token", this::token);
        server.start();
    }

    /** The base_url the channel passes: the code adds "/passport/api/token". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A user whose third-party token the passport accepts. */
    public void addAccount(String thirdPartyToken, String userId) {
        accounts.put(thirdPartyToken, userId);
    }

    /** The user an issued access token belongs to, or null. */
    public String userOf(String accessToken) {
        return issued.get(accessToken);
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        JsonObject body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String authCode = body != null && body.has("authCode") ? body.get("authCode").getAsString() : "";
        String userId = accounts.get(bearer);
        boolean ok = "POST".equals(exchange.getRequestMethod())
                && "grant_type=thirdparty".equals(exchange.getRequestURI().getQuery())
                && userId != null && bearer.equals(authCode);
        JsonObject reply = new JsonObject();
        if (ok) {
            String accessToken = UUID.randomUUID().toString();
            issued.put(accessToken, userId);
            reply.addProperty("access_token", accessToken);
            reply.addProperty("userId", userId);
        } else {
            reply.addProperty("code", CODE_INVALID_TOKEN);
            reply.addProperty("message", "invalid third-party token");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(ok ? 200 : 401, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
