/*
 * Static helpers open the named SharedPreferences file privately on each call and write through
 * apply, so writes reach memory at once and disk later, with no result. Booleans and ints go only
 * to FILE, while strings, longs, remove and clear can name another file. getList parses, with
 * fastjson, a string written elsewhere.
 */
package com.selsarix.mitee.user.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Key-value settings in SharedPreferences, in the file "mitee_sp" unless another is named.
 * PrefsUtils, FileSpUtil and SuperSpUtil hand on to these; the last two keep their own files, so
 * clearing one leaves the others.
 */
public class SpUtil {
    public static final String FILE = "mitee_sp";

    /**
     * Within a process, getSharedPreferences gives back the same object for a name, so reopening
     * on every call does not reload the file.
     */
    private static SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, key, value, FILE);
    }

    public static void putString(Context context, String key, String value, String file) {
        sp(context, file).edit().putString(key, value).apply();
    }

    /**
     * "" when the key is absent.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, FILE);
    }

    public static String getString(Context context, String key, String file) {
        String value = sp(context, file).getString(key, null);
        // putString with a null value removes the key, so absent and null both read back as "" and
        // can't be told from a stored empty string.
        return value == null ? "" : value;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context, FILE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context, FILE).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context, FILE).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context, FILE).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        putLong(context, key, value, FILE);
    }

    public static void putLong(Context context, String key, long value, String file) {
        sp(context, file).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong(context, key, defValue, FILE);
    }

    public static long getLong(Context context, String key, long defValue, String file) {
        return sp(context, file).getLong(key, defValue);
    }

    /**
     * A list stored as a JSON array of strings; an empty list when the key is absent.
     */
    public static List<String> getList(Context context, String key) {
        String json = getString(context, key);
        // Empty or absent gives a new empty list; otherwise the parsed array is copied into an
        // ArrayList the caller may change. Text that fastjson can't parse as an array throws to
        // the caller.
        return json.isEmpty() ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(json, String.class));
    }

    public static void remove(Context context, String key, String file) {
        sp(context, file).edit().remove(key).apply();
    }

    public static void clear(Context context, String file) {
        // Empties only the named file; FILE and other files keep their keys.
        sp(context, file).edit().clear().apply();
    }
}
