/*
 * Wraps one shared Gson instance for turning JSON text into objects and back. A parse failure is
 * logged together with the input text and returns null, while a serialization failure propagates
 * to the caller.
 */
package com.renvivex.library.mc.common.json;

import com.google.gson.Gson;
import com.renvivex.library.mc.common.MCLog;

/**
 * Json工具类
 */
public class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Throwable t) {
            MCLog.e("[error] " + json, t);
        }
        return null;
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
