package com.quanozo.util;

import java.lang.reflect.Method;
import java.util.Collection;

public class ClassUtil {
    /** instanceof: true when obj is an instance of c or of a subclass; false for null. */
    public static boolean isKind(Object obj, Class<?> c) {
        return c != null && c.isInstance(obj);
    }

    public static boolean isCollection(Class<?> c) {
        return Collection.class.isAssignableFrom(c);
    }

    public static boolean isArray(Class<?> c) {
        return c.isArray();
    }

    /** ("name", "set") gives "setName". */
    public static String parseMethodName(String field, String prefix) {
        if (field == null || field.isEmpty()) return prefix;
        return prefix + Character.toUpperCase(field.charAt(0)) + field.substring(1);
    }

    public static boolean haveMethod(Method[] methods, String name) {
        for (Method m : methods) if (m.getName().equals(name)) return true;
        return false;
    }

    /** Converts the text to the setter's type (by simple name) and calls the setter. */
    public static void setFiedlValue(Object target, Method setter, String type, String value) throws Exception {
        Object v;
        switch (type) {
            case "int": case "Integer": v = Tools.intValue(value); break;
            case "long": case "Long": v = Tools.longValue(value); break;
            case "float": case "Float": v = Tools.floatValue(value); break;
            case "double": case "Double": v = Double.valueOf(value); break;
            case "short": case "Short": v = Short.valueOf(value); break;
            case "boolean": case "Boolean": v = Boolean.parseBoolean(value); break;
            default: v = value;
        }
        setter.invoke(target, v);
    }

    public static <T> T newInstance(Class<T> c) {
        try {
            return c.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
