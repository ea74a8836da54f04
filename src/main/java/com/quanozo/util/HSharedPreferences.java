package com.quanozo.util;

import android.content.Context;

/** Keeps objects as JSON text in the app's SharedPreferences. */
public class HSharedPreferences {
    private static final String NAME = "HSharedPreferences";

    public static void save(Context context, String key, Object object) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, HJsonHelper.toJSON(object)).apply();
    }

    /** null when nothing is stored under key. */
    public static <T> T read(Context context, String key, Class<T> clazz) {
        return HJsonHelper.parseObject(context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null), clazz);
    }
}
