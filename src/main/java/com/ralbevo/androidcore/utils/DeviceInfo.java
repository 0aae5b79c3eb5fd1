/*
 * Keeps app-wide static values, with initialize filling VersionCode from the package manager.
 */
package com.ralbevo.androidcore.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app on this device: its channel and version code.
 */
public class DeviceInfo {
    public static String AppCHANNEL = "";
    public static int VersionCode;

    public static void initialize(Context context, String appId) {
        try {
            // Falls back to 0 when the package cannot be found, the same value the field holds
            // before initialize runs.
            VersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            VersionCode = 0;
        }
    }
}
