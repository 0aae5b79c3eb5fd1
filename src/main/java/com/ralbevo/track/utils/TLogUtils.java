/*
 * Log helpers whose tags get the "MLSF" prefix: debug output appears only while debug is true,
 * warnings always.
 */
package com.ralbevo.track.utils;

import android.util.Log;

public class TLogUtils {
    private static final String TAG = "MLSF";
    public static boolean debug;

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(TAG + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(TAG + tag, msg);
    }
}
