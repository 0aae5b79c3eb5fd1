/*
 * Wraps one private preferences file held in a static field, so init must run before any other
 * method reads it. Objects are written and read back as Gson JSON strings.
 */
package com.ralbevo.baseframeworklibrary.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * One preferences file for the base layer; objects are kept as JSON.
 */
public class SharedPreferencesHelper {
    private static final String FILE = "SharedPreferencesHelper";
    private static final Gson GSON = new Gson();
    private static SharedPreferences sp;

    public static void init(Context context) {
        // Using the application context keeps the static field from holding on to an Activity.
        sp = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences() {
        return sp;
    }

    public static SharedPreferences.Editor getSharedPreferencesEdit() {
        return sp.edit();
    }

    /** A null object removes the key. */
    public static void saveObject(String key, Object object) {
        if (object == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putString(key, GSON.toJson(object)).apply();
        }
    }

    /**
     * A key never saved, or removed by saving null, yields null rather than an object.
     */
    public static <T> T getObject(String key, Class<T> cls) {
        String json = sp.getString(key, null);
        return json == null ? null : GSON.fromJson(json, cls);
    }
}
