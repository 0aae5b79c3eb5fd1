/*
 * Derives device identifiers from the Android id. getImei returns that id, or "" when it is
 * absent. getMacAddress shapes it like a MAC, and getDeviceName joins manufacturer and model.
 */
package com.renronex.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/** Device identity; apps may no longer read IMEI or MAC, so both come from the Android id. */
public class DeviceUtils {
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "" : id;
    }

    public static String getMacAddress(Context context) {
        String id = getImei(context);
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (mac.length() > 0) mac.append(':');
            // Takes the id's first twelve characters as six pairs, padding with "00": id "abcdef"
            // gives ab:cd:ef:00:00:00, and an empty id gives all "00".
            mac.append(i + 2 <= id.length() ? id.substring(i, i + 2) : "00");
        }
        return mac.toString();
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
