// Stand-in for the cloud's sign-in (passport) and link-code services, on 127.0.0.1 (the JDK's HTTP server).
package com.welrinor.airsdk.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST passport/api/token (client credentials: Basic id:secret of a registered client) gives a client token;
 * POST passport/api/v1/authorization/third-party/implicit (Bearer: an HS256 JWT whose claim appKey names a
 * registered client and is signed with its secret; body {accid, nickname}) gives a user's access token;
 * GET .../linkCode/info?linkCode= gives the registered link code's info (LAN code, room code, user id) as the
 * JSON text in "data" (an Authorization header, if sent, must carry a token issued here).
 */
public final class AirCloud {
    private static final List<AirCloud> RUNNING = new ArrayList<>();
    private static final long TOKEN_SECONDS = 7200;
    private static final long CLOCK_SKEW_SECONDS = 300;

    private final HttpServer server;
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> linkCodes = new ConcurrentHashMap<>();
    private final Map<String, String> clientTokens = new ConcurrentHashMap<>();
    /** Access token -> accid of the user it was issued to. */
    private final Map<String, String> userTokens = new ConcurrentHashMap<>();
    private final List<String> log = new ArrayList<>();

    /** Starts the cloud on 127.0.0.1:port (0 picks a free port). */
    public static AirCloud start(int port) throws IOException {
        AirCloud cloud = new AirCloud(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        synchronized (RUNNING) {
            RUNNING.add(cloud);
        }
        return cloud;
    }

    public static void stopAll() {
        synchronized (RUNNING) {
            for (AirCloud cloud : RUNNING) {
                cloud.server.stop(0);
            }
            RUNNING.clear();
        }
    }

    private AirCloud(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** An app key (or link id) and its secret that the sign-in accepts. */
    public void addClient(String id, String secret) {
        clients.put(id, secret);
    }

    /** A link code: the receiver's LAN code (its PIN), the room its cloud side sits in, and its user id. */
    public void addLinkCode(String linkCode, String lanCode, String roomCode, String userId) {
        try {
            linkCodes.put(linkCode, new JSONObject().put("linkCode", linkCode).put("meetingCode", roomCode)
                    .put("pubAirCode", roomCode).put("priAirCode", lanCode)
                    .put("properties", new JSONObject().put("userId", userId)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** What the cloud did, one line a request: "client token <id>", "refused ...", "user token <accid>", ... */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** The accids that hold a user access token. */
    public List<String> signedIn() {
        return new ArrayList<>(userTokens.values());
    }

    private synchronized void note(String line) {
        log.add(line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.endsWith("/passport/api/token") && exchange.getRequestMethod().equals("POST")) {
                clientToken(exchange, auth, body);
            } else if (path.endsWith("/passport/api/v1/authorization/third-party/implicit")) {
                implicit(exchange, auth, body);
            } else if (path.endsWith("/linkCode/info")) {
                linkCode(exchange, auth);
            } else {
                reply(exchange, 404, new JSONObject().put("error", "not_found"));
            }
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 400, new JSONObject(Map.of("error", String.valueOf(e))));
        }
    }

    private void clientToken(HttpExchange exchange, String auth, String body) throws IOException, JSONException {
        String query = exchange.getRequestURI().getQuery() + "&" + body;
        if (!("&" + query + "&").contains("&grant_type=client_credentials&")) {
            refuse(exchange, 400, "unsupported_grant_type", "client token without client_credentials");
            return;
        }
        String[] idSecret = auth != null && auth.startsWith("Basic ")
                ? new String(decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2) : new String[0];
        if (idSecret.length != 2 || !idSecret[1].equals(clients.get(idSecret[0]))) {
            refuse(exchange, 401, "invalid_client", "client token for " + (idSecret.length > 0 ? idSecret[0] : "nobody"));
            return;
        }
        String token = "ct-" + UUID.randomUUID();
        clientTokens.put(token, idSecret[0]);
        note("client token " + idSecret[0]);
        reply(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "bearer")
                .put("expires_in", TOKEN_SECONDS).put("appKey", idSecret[0]).put("state", stateOf(body)));
    }

    private static Object stateOf(String body) {
        try {
            return new JSONObject(body).opt("state");
        } catch (JSONException e) {
            return JSONObject.NULL;
        }
    }

    private void implicit(HttpExchange exchange, String auth, String body) throws IOException, JSONException {
        String jwt = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        String[] parts = jwt.split("\\.");
        JSONObject claims = parts.length == 3 ? new JSONObject(new String(decode(parts[1]), StandardCharsets.UTF_8)) : new JSONObject();
        String appKey = claims.optString("appKey");
        String secret = clients.get(appKey);
        long now = System.currentTimeMillis() / 1000;
        if (secret == null || !"HS256".equals(new JSONObject(new String(decode(parts[0]), StandardCharsets.UTF_8)).optString("alg"))
                || !MessageDigest.isEqual(hmac(secret, parts[0] + "." + parts[1]), decode(parts[2]))
                || Math.abs(now - claims.optLong("iat")) > CLOCK_SKEW_SECONDS) {
            refuse(exchange, 403, "invalid_token", "user token for app " + appKey);
            return;
        }
        JSONObject user = new JSONObject(body);
        String accid = user.optString("accid");
        if (accid.isEmpty()) {
            refuse(exchange, 400, "invalid_request", "user token without accid");
            return;
        }
        String token = "at-" + UUID.randomUUID();
        userTokens.put(token, accid);
        note("user token " + accid + " (" + user.optString("nickname") + ")");
        reply(exchange, 200, new JSONObject().put("access_token", token));
    }

    private void linkCode(HttpExchange exchange, String auth) throws IOException, JSONException {
        if (auth != null && !clientTokens.containsKey(auth.replaceFirst("^Bearer ", ""))) {
            refuse(exchange, 401, "invalid_token", "link code lookup");
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String code = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("linkCode=")) {
                code = URLDecoder.decode(pair.substring(9), "UTF-8");
            }
        }
        JSONObject info = linkCodes.get(code);
        note((info == null ? "no link code " : "link code ") + code);
        reply(exchange, 200, info == null
                ? new JSONObject().put("code", 404).put("message", "no link code " + code).put("data", JSONObject.NULL)
                : new JSONObject().put("code", 0).put("message", "ok").put("data", info.toString()));
    }

    private void refuse(HttpExchange exchange, int status, String error, String what) throws IOException {
        note("refused " + what);
        try {
            reply(exchange, status, new JSONObject().put("error", error));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Base64 in either alphabet, padded or not, with line breaks (as the clients send it). */
    private static byte[] decode(String text) {
        return Base64.getUrlDecoder().decode(text.replaceAll("\\s", "").replace('+', '-').replace('/', '_').replace("=", ""));
    }

    private static byte[] hmac(String secret, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
