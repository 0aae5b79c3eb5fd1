/*
 * Keeps settings in the private SharedPreferences file "SettingDao" through one lazily created,
 * synchronized instance. setData chooses the typed put from the value's runtime class, and getData
 * chooses the typed get from the default's class. A key must therefore be read with a default of
 * the same type it was written with.
 */
package com.renronex.utils.SharedPreferenceUtil;

import android.content.Context;
import android.content.SharedPreferences;

/** User settings kept in SharedPreferences; a value is read back with the type of its default. */
public class SettingDao {
    private static SettingDao instance;
    private final SharedPreferences preferences;

    private SettingDao(Context context) {
        // Holding the application context keeps the long-lived instance from pinning whichever
        // context first called getInstance.
        preferences = context.getApplicationContext().getSharedPreferences("SettingDao", Context.MODE_PRIVATE);
    }

    public static synchronized SettingDao getInstance(Context context) {
        if (instance == null) instance = new SettingDao(context);
        return instance;
    }

    public void setData(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Boolean, Integer, Long and Float keep their types; anything else, such as a Double, is
        // stored as its toString text, and null removes the key.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : value.toString());
        editor.apply();
    }

    public Object getData(String key, Object def) {
        if (def instanceof Boolean) return preferences.getBoolean(key, (Boolean) def);
        if (def instanceof Integer) return preferences.getInt(key, (Integer) def);
        if (def instanceof Long) return preferences.getLong(key, (Long) def);
        if (def instanceof Float) return preferences.getFloat(key, (Float) def);
        // A null default, or one of another type, reads a string; a key stored as a different type
        // makes the typed getter throw ClassCastException.
        return preferences.getString(key, def == null ? null : def.toString());
    }
}
