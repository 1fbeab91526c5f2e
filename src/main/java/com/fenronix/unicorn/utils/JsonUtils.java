/*
 * Parses JSON into a bean with one shared Gson; malformed input or a type mismatch yields null
 * instead of an exception.
 */
package com.fenronix.unicorn.utils;

import com.google.gson.Gson;

/**
 * JSON解析(Gson)
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * 解析成指定的bean; json为空或不能解析时返回null
     */
    public static <T> T parseJsonToBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
