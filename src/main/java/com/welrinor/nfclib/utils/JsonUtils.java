/*
 * Keeps one Gson instance for the whole process; Gson is thread-safe, so every caller shares it
 * without locking.
 */
package com.welrinor.nfclib.utils;

import com.google.gson.Gson;

/**
 * JSON of the beans that tags carry.
 */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
