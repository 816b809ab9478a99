/*
 * Signs and checks HMAC-based compact JSON Web Signatures. Gson serializes the header and the
 * claims, each part is Base64url-encoded without padding, and the signature is an HMAC over
 * "header.claims" computed with the decoded key. Builder collects header entries, claims and the
 * algorithm before compact is called. Parser takes the key, and parse then recomputes the
 * signature using the token's own alg header and returns the claims only when the two match.
 */
package com.welrinor.airsdk.air.jwt;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.jsonwebtoken.SignatureAlgorithm;

/**
 * Builds and checks compact JWS tokens (HMAC-SHA algorithms). Keys are given as Base64 text,
 * URL-safe or standard.
 */
public class JwtHelper {
    private static final Gson GSON = new Gson();

    public static Builder builder() {
        return new Builder();
    }

    public static Parser parser() {
        return new Parser();
    }

    private static byte[] hmac(SignatureAlgorithm algorithm, String base64Key, String content) throws Exception {
        // Standard Base64 is first turned into the URL-safe alphabet, so a key written with + and
        // / decodes the same as one written with - and _.
        byte[] key = Base64.decode(base64Key.replace('+', '-').replace('/', '_'), Base64.URL_SAFE);
        Mac mac = Mac.getInstance(algorithm.getJcaName());
        mac.init(new SecretKeySpec(key, algorithm.getJcaName()));
        return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static class Builder {
        private final Map<String, Object> mHeader = new LinkedHashMap<>();
        private Map<String, Object> mClaims = new LinkedHashMap<>();
        private SignatureAlgorithm mAlgorithm;
        private String mKey;

        public Builder claims(Map<String, ?> claims) {
            // This replaces the claims rather than merging them, so earlier claims are dropped;
            // the map is copied, so later changes by the caller do not alter the token.
            mClaims = new LinkedHashMap<>(claims);
            return this;
        }

        public Builder header(String name, String value) {
            mHeader.put(name, value);
            return this;
        }

        public Builder sign(SignatureAlgorithm algorithm, String base64Key) {
            mAlgorithm = algorithm;
            mKey = base64Key;
            // sign must be called before compact; otherwise the algorithm is null, hmac fails, and
            // compact throws IllegalStateException.
            mHeader.put("alg", algorithm.getValue());
            return this;
        }

        public String compact() {
            // LinkedHashMap keeps insertion order, so the header's JSON lists its keys in the
            // order they were added.
            String content = encode(GSON.toJson(mHeader).getBytes(StandardCharsets.UTF_8)) + "."
                    + encode(GSON.toJson(mClaims).getBytes(StandardCharsets.UTF_8));
            try {
                return content + "." + encode(hmac(mAlgorithm, mKey, content));
            } catch (Exception e) {
                throw new IllegalStateException("cannot sign the token", e);
            }
        }
    }

    public static class Parser {
        private String mKey;

        public Parser key(String base64Key) {
            mKey = base64Key;
            return this;
        }

        /**
         * Checks the signature and returns the claims; throws when the token is malformed or its
         * signature does not match the key.
         */
        public Map<String, Object> parse(String token) throws Exception {
            String[] parts = token.split("\\.");
            if (parts.length != 3) {
                throw new IllegalArgumentException("not a compact JWS");
            }
            Map<String, Object> header = GSON.fromJson(new String(Base64.decode(parts[0], Base64.URL_SAFE), StandardCharsets.UTF_8), Map.class);
            SignatureAlgorithm algorithm = SignatureAlgorithm.forName(String.valueOf(header.get("alg")));
            byte[] expected = hmac(algorithm, mKey, parts[0] + "." + parts[1]);
            // MessageDigest.isEqual compares every byte in constant time, whatever position the
            // first difference is at.
            if (!MessageDigest.isEqual(expected, Base64.decode(parts[2], Base64.URL_SAFE))) {
                throw new SecurityException("JWT signature does not match");
            }
            return GSON.fromJson(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8), Map.class);
        }
    }
}
