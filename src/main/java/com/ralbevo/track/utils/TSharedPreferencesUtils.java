/*
 * Stores and reads long and string values in the private SharedPreferences file "MLSF". Writes use
 * apply(), so they reach memory at once and disk later in the background. A getData right after
 * setData already sees the new value.
 */
package com.ralbevo.track.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class TSharedPreferencesUtils {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("MLSF", Context.MODE_PRIVATE);
    }

    public static void setData(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void setData(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static long getData(Context context, String key, long def) {
        return sp(context).getLong(key, def);
    }

    public static String getData(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }
}
