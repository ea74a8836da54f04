/*
 * Forwards every parse and serialize call, unchanged, to the matching HJsonHelper method and keeps
 * no state, so results, null handling and exceptions are exactly those of HJsonHelper.
 */
package com.quanozo.util;

import org.json.JSONObject;

import java.util.Map;

/** The same helper as HJsonHelper under its other name. */
public class JSONHelper {
    public static <T> T parseObject(String json, Class<T> clazz) {
        return HJsonHelper.parseObject(json, clazz);
    }

    public static <T> T parseObject(JSONObject json, Class<T> clazz) {
        return HJsonHelper.parseObject(json, clazz);
    }

    public static <T> T[] parseArray(String json, Class<T> clazz) {
        return HJsonHelper.parseArray(json, clazz);
    }

    public static <V> Map<String, V> parseMap(JSONObject json, Class<V> clazz) {
        return HJsonHelper.parseMap(json, clazz);
    }

    public static String toJSON(Object o) {
        return HJsonHelper.toJSON(o);
    }
}
