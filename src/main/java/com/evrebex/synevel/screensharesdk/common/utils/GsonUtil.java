package com.evrebex.synevel.screensharesdk.common.utils;

import com.google.gson.Gson;

/**
 * JSON text to bean.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
