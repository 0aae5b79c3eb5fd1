package com.selmelia.sessionroomlibrary.base;

import android.util.Log;

/**
 * The room's log; debug and info lines only while DEBUG is set, errors always.
 */
public class LogUtil {
    public static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
