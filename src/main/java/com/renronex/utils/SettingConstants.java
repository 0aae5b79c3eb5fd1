/*
 * Wraps one SharedPreferences file with typed read and save helpers; the file is named "SETTING"
 * unless a table name is given. The save methods and clearData only stage changes on a single
 * editor, which the constructor creates. Nothing is written until saveData commits those changes,
 * and reads return only committed values.
 */
package com.renronex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingConstants {
    private final String SETTING = "SETTING";
    private SharedPreferences settings;
    private SharedPreferences.Editor spEditor;
    
    public SettingConstants(Context mContext) {
        SDKLog.d("SettingConstants","SettingConstants");
        settings = mContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // One editor is kept for the life of the object, so staged changes pile up across calls
        // until saveData is called.
        spEditor = settings.edit();
    }

    public SettingConstants(Context mContext, String tableName) {
        SDKLog.d("SettingConstants","SettingConstants");
        settings = mContext.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        spEditor = settings.edit();
    }

    public String read(String key) {
        // A missing key reads as the empty string, so callers cannot tell it apart from a stored
        // empty value.
        return settings.getString(key, "");
    }

    public String read(String key, String defaultValue) {
        return settings.getString(key, defaultValue);
    }

    public void save(String key, String value) {
        SDKLog.d("SettingConstants", "Save key: " + key + "; value: " + value);
        spEditor.putString(key, value);
    }

    public void save(String key, long value) {
        SDKLog.d("SettingConstants", "Save key: " + key + "; value: " + value);
        spEditor.putLong(key, value);
    }

    public int readInteger(String key, int defaultValue) {
        return settings.getInt(key, defaultValue);
    }

    public void save(String key, int value) {
        SDKLog.d("SettingConstants", "Save key: " + key + "; value: " + value);
        spEditor.putInt(key, value);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    public long readLong(String key, long defaultValue) {
        return settings.getLong(key, defaultValue);
    }

    public void save(String key, boolean value) {
        SDKLog.d("SettingConstants", "Save key: " + key + "; value: " + (value ? "true" : "false"));
        spEditor.putBoolean(key, value);
    }

    public void clearData(){
        // At commit time the clear is applied before any puts in the same batch, so values saved
        // alongside it still survive.
        spEditor.clear();
    }

    public boolean saveData() {
        // commit writes synchronously and returns false if the write failed. Call it after save or
        // clearData, or the staged changes are lost.
        return spEditor.commit();
    }

}
