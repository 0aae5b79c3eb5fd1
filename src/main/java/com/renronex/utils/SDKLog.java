package com.renronex.utils;

import android.util.Log;

/** Log of the network layer; silent unless {@link #SDKLog} is on, errors always go out. */
public class SDKLog {
    public static boolean SDKLog = true;

    public static void d(String tag, String msg) {
        if (SDKLog) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (SDKLog) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (SDKLog) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
