// Stand-in for the link-code lookup service (the linkCodeHost that init passes): link codes name receivers' PINs.
// also the cloud's sign-in (passport, the sdkHost that init passes) and link codes of receivers in a room.
package com.evrebex.synevel.standin;

import com.google.gson.Gson;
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
 * HTTP on 127.0.0.1: GET /v3/work/linkCode/info?linkCode=CODE answers {code, message, data}, data being the
 * link-code info as JSON text (its private air code is the receiver's PIN); an unknown code gets code 404.
 * POST /passport/api/token (Basic id:secret of a registered client, grant client_credentials) gives a client
 * token; POST /passport/api/v1/authorization/third-party/implicit (Bearer: an HS256 JWT whose claim appKey names a
 * registered client, signed with its secret, issued within 5 minutes; body {accid, nickname}) gives a user token.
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
        server.createContext("/passport/api/token", this::clientToken);
        server.createContext("/passport/api/v1/authorization/third-party/implicit", this::userToken);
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
        if (receiver == null && rooms.containsKey(code)) {
            reply.addProperty("code", 0);
            reply.addProperty("message", "");
            reply.addProperty("data", GSON.toJson(rooms.get(code)));
        } else if (receiver == null) {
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
        send(exchange, 200, reply);
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    // the cloud's sign-in, and link codes whose receiver sits in a room of the meeting server
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> rooms = new ConcurrentHashMap<>();
    /** User access token -> accid it was issued to. */
    private final Map<String, String> userTokens = new ConcurrentHashMap<>();
    private final List<String> log = new ArrayList<>();

    /** An app key (or link id) and its secret that the sign-in accepts. */
    public void addClient(String id, String secret) {
        clients.put(id, secret);
    }

    /** A link code of a receiver whose LAN PIN is lanPin and whose cloud side sits in room roomNo as user userId. */
    public void registerRoom(String linkCode, String lanPin, String roomNo, String userId) {
        JsonObject info = new JsonObject();
        info.addProperty("linkCode", linkCode);
        info.addProperty("meetingCode", roomNo);
        info.addProperty("pubAirCode", roomNo);
        info.addProperty("priAirCode", lanPin);
        JsonObject properties = new JsonObject();
        properties.addProperty("userId", userId);
        info.add("properties", properties);
        rooms.put(linkCode, info);
        // A receiver running at that PIN answers to the link code too, as register gives it.
        com.evrebex.synevel.aircode.AirParseResult at = AirCodes.parsePin(lanPin);
        Receiver receiver = at == null ? null : Receiver.at(at.getIp(), at.getPort());
        if (receiver != null) {
            receiver.setLinkCode(linkCode);
        }
    }

    /** What the sign-in did, a line a request: "client token ID", "user token ACCID (NICKNAME)", "refused ...". */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** The accids that hold a user token. */
    public List<String> signedIn() {
        return new ArrayList<>(userTokens.values());
    }

    private synchronized void note(String line) {
        log.add(line);
    }

    private void clientToken(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String[] idSecret = auth != null && auth.startsWith("Basic ")
                ? new String(decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2) : new String[0];
        JsonObject reply = new JsonObject();
        if (!("&" + exchange.getRequestURI().getQuery() + "&" + body + "&").contains("&grant_type=client_credentials&")
                || idSecret.length != 2 || !idSecret[1].equals(clients.get(idSecret[0]))) {
            note("refused client token for " + (idSecret.length > 0 ? idSecret[0] : "nobody"));
            reply.addProperty("error", "invalid_client");
            send(exchange, 401, reply);
            return;
        }
        note("client token " + idSecret[0]);
        reply.addProperty("access_token", "ct-" + UUID.randomUUID());
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", 7200);
        reply.addProperty("appKey", idSecret[0]);
        send(exchange, 200, reply);
    }

    private void userToken(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String[] jwt = (auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "").split("\\.");
        JsonObject reply = new JsonObject();
        String appKey = null;
        String accid = "";
        try {
            JsonObject header = JsonParser.parseString(new String(decode(jwt[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject claims = JsonParser.parseString(new String(decode(jwt[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            appKey = claims.get("appKey").getAsString();
            String secret = clients.get(appKey);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] signature = mac.doFinal((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.UTF_8));
            boolean valid = header.get("alg").getAsString().equals("HS256") && MessageDigest.isEqual(signature, decode(jwt[2]))
                    && Math.abs(System.currentTimeMillis() / 1000 - claims.get("iat").getAsLong()) <= 300;
            accid = valid ? JsonParser.parseString(body).getAsJsonObject().get("accid").getAsString() : "";
            if (!accid.isEmpty()) {
                String token = "at-" + UUID.randomUUID();
                userTokens.put(token, accid);
                note("user token " + accid + " (" + JsonParser.parseString(body).getAsJsonObject().get("nickname").getAsString() + ")");
                reply.addProperty("access_token", token);
                send(exchange, 200, reply);
                return;
            }
        } catch (Exception e) {
            // a malformed or unsigned token, an unknown app: refused below
        }
        note("refused user token for app " + appKey);
        reply.addProperty("error", "invalid_token");
        send(exchange, 403, reply);
    }

    /** Base64 of either alphabet, padded or not, with line breaks (as the clients send it). */
    private static byte[] decode(String text) {
        return Base64.getUrlDecoder().decode(text.replaceAll("\\s", "").replace('+', '-').replace('/', '_').replace("=", ""));
    }
}
