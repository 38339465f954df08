/*
 * Keeps values in the private preferences file share_data as their String.valueOf text and parses
 * them back on read. The type of the default value chooses Integer, Boolean, Long or Float, and
 * any other default returns the raw string.
 */
package com.melnetia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;

/**
 * 应用的一个配置文件，所有值都按字符串保存
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context ctx, String key, Object value)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // apply updates memory at once and writes to disk in the background. A null value is
        // stored as the text null.
        sp(ctx).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(Context ctx, String key, Object defaultValue) {
        // A missing key returns defaultValue unchanged, even when it is null.
        String value = sp(ctx).getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        // The default's type decides how the text is parsed: stored text abc read with an Integer
        // default throws NumberFormatException, while Boolean.valueOf turns anything other than
        // true, in any case, into false.
        if (defaultValue instanceof Integer) {
            return Integer.valueOf(value);
        } else if (defaultValue instanceof Boolean) {
            return Boolean.valueOf(value);
        } else if (defaultValue instanceof Long) {
            return Long.valueOf(value);
        } else if (defaultValue instanceof Float) {
            return Float.valueOf(value);
        }
        return value;
    }

    public static void remove(Context ctx, String key)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        sp(ctx).edit().remove(key).apply();
    }
}
