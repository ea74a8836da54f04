package com.quanozo.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON to objects through their setters: key "k" calls setK (case ignored) in document order.
 * Objects and arrays given to a String parameter arrive as their JSON text. Bad input gives null.
 * toJSON writes the fields (non-static, non-transient, inherited too) and calls no getter.
 */
public class HJsonHelper {
    private static final String TAG = "HJsonHelper";

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null || clazz == null) return null;
        try {
            return parseObject(new JSONObject(json), clazz);
        } catch (Exception e) {
            Log.e(TAG, "parseObject: " + e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(JSONObject json, Class<T> clazz) {
        try {
            return (T) convert(json, clazz, clazz);
        } catch (Exception e) {
            Log.e(TAG, "parseObject: " + e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] parseArray(String json, Class<T> clazz) {
        if (json == null || clazz == null) return null;
        try {
            return (T[]) convert(new JSONArray(json), Array.newInstance(clazz, 0).getClass(), null);
        } catch (Exception e) {
            Log.e(TAG, "parseArray: " + e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> parseMap(JSONObject json, Class<V> clazz) {
        if (json == null || clazz == null) return null;
        try {
            Map<String, V> map = new LinkedHashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, (V) convert(json.get(k), clazz, clazz));
            }
            return map;
        } catch (Exception e) {
            Log.e(TAG, "parseMap: " + e);
            return null;
        }
    }

    public static String toJSON(Object o) {
        try {
            Object v = toValue(o, new IdentityHashMap<>());
            return v == null ? null : v.toString();
        } catch (Exception e) {
            Log.e(TAG, "toJSON: " + e);
            return null;
        }
    }

    private static Type typeArg(Type t, int i) {
        return t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[i] : Object.class;
    }

    private static Class<?> raw(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) t).getRawType();
        return Object.class;
    }

    /** JSON value v as an instance of c (generic type t gives element types of lists and maps). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object v, Class<?> c, Type t) throws Exception {
        if (v == null || v == JSONObject.NULL) return null;
        if (c == String.class) return v.toString();
        if (c == Object.class || c.isInstance(v) && (c == JSONObject.class || c == JSONArray.class)) return v;
        if (c == int.class || c == Integer.class) return v instanceof Number ? ((Number) v).intValue() : (int) Double.parseDouble(v.toString().trim());
        if (c == long.class || c == Long.class) return v instanceof Number ? ((Number) v).longValue() : (long) Double.parseDouble(v.toString().trim());
        if (c == double.class || c == Double.class) return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
        if (c == float.class || c == Float.class) return v instanceof Number ? ((Number) v).floatValue() : Float.parseFloat(v.toString().trim());
        if (c == short.class || c == Short.class) return v instanceof Number ? ((Number) v).shortValue() : (short) Double.parseDouble(v.toString().trim());
        if (c == boolean.class || c == Boolean.class) {
            if (v instanceof Boolean) return v;
            if (v instanceof Number) return ((Number) v).doubleValue() != 0;
            String s = v.toString().trim();
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        if (c.isEnum()) return Enum.valueOf((Class<Enum>) c, v.toString());
        if (c == Date.class) return v instanceof Number ? new Date(((Number) v).longValue()) : null;
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.isEmpty()) return null;
            v = s.startsWith("[") ? new JSONArray(s) : new JSONObject(s);
        }
        if (c.isArray()) {
            JSONArray a = (JSONArray) v;
            Object arr = Array.newInstance(c.getComponentType(), a.length());
            for (int i = 0; i < a.length(); i++) {
                Object e = convert(a.opt(i), c.getComponentType(), c.getComponentType());
                if (e != null || !c.getComponentType().isPrimitive()) Array.set(arr, i, e);
            }
            return arr;
        }
        if (Collection.class.isAssignableFrom(c)) {
            JSONArray a = (JSONArray) v;
            Collection list = c.isInterface() || Modifier.isAbstract(c.getModifiers()) ? new ArrayList() : (Collection) c.newInstance();
            Type et = typeArg(t, 0);
            for (int i = 0; i < a.length(); i++) list.add(convert(a.opt(i), raw(et), et));
            return list;
        }
        JSONObject o = (JSONObject) v;
        if (Map.class.isAssignableFrom(c)) {
            Map map = c.isInterface() || Modifier.isAbstract(c.getModifiers()) ? new LinkedHashMap() : (Map) c.newInstance();
            Type vt = typeArg(t, 1);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, convert(o.get(k), raw(vt), vt));
            }
            return map;
        }
        return toBean(o, c);
    }

    private static Object toBean(JSONObject o, Class<?> c) throws Exception {
        Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        Object bean = k.newInstance();
        Map<String, ArrayList<Method>> setters = new LinkedHashMap<>();
        for (Method m : c.getMethods()) {
            String n = m.getName();
            if (n.length() > 3 && n.startsWith("set") && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                String key = n.substring(3).toLowerCase();
                if (!setters.containsKey(key)) setters.put(key, new ArrayList<Method>());
                setters.get(key).add(m);
            }
        }
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            ArrayList<Method> ms = setters.get(key.toLowerCase());
            if (ms == null) continue;
            Object v = o.get(key);
            for (Method m : ms) {
                try {
                    Object a = convert(v, m.getParameterTypes()[0], m.getGenericParameterTypes()[0]);
                    if (a == null && m.getParameterTypes()[0].isPrimitive()) break;
                    m.invoke(bean, a);
                    break;
                } catch (Exception e) {
                    Log.e(TAG, c.getSimpleName() + "." + m.getName() + ": " + e);
                }
            }
        }
        return bean;
    }

    /** A Java value as a JSON value (null for null); seen guards against reference cycles. */
    @SuppressWarnings("rawtypes")
    private static Object toValue(Object o, IdentityHashMap<Object, Object> seen) throws Exception {
        if (o == null) return null;
        if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof JSONObject || o instanceof JSONArray) return o;
        if (o instanceof Character || o instanceof Enum) return o.toString();
        if (o instanceof Date) return ((Date) o).getTime();
        if (seen.containsKey(o)) return null;
        seen.put(o, o);
        Object r;
        if (o.getClass().isArray() || o instanceof Collection) {
            JSONArray a = new JSONArray();
            if (o instanceof Collection) for (Object e : (Collection) o) a.put(orNull(toValue(e, seen)));
            else for (int i = 0; i < Array.getLength(o); i++) a.put(orNull(toValue(Array.get(o, i), seen)));
            r = a;
        } else if (o instanceof Map) {
            JSONObject j = new JSONObject();
            for (Object e : ((Map) o).entrySet()) {
                Map.Entry en = (Map.Entry) e;
                j.put(String.valueOf(en.getKey()), orNull(toValue(en.getValue(), seen)));
            }
            r = j;
        } else {
            JSONObject j = new JSONObject();
            for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || j.has(f.getName())) continue;
                    f.setAccessible(true);
                    Object v = toValue(f.get(o), seen);
                    if (v != null) j.put(f.getName(), v);
                }
            }
            r = j;
        }
        seen.remove(o);
        return r;
    }

    private static Object orNull(Object v) {
        return v == null ? JSONObject.NULL : v;
    }
}
