package com.selmelia.sessionroomlibrary.base;

import android.util.Log;

/** Logging for the app and the session room, through android.util.Log. */
public class LogUtil {
    /** Debug and info lines are written only while this is set; errors always. */
    public static boolean DEBUG = true;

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
