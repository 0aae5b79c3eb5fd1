/*
 * Logs at info, debug, warning or error under one fixed tag, putting the caller's simple class
 * name and method in front of each message.
 */
package com.ralbevo.baseframeworklibrary.common;

import android.util.Log;

/**
 * Log helper: the tag is the calling class and the message starts with the calling method.
 */
public class TraceLog {
    private static final String TAG = "TraceLog";

    private static String where() {
        // Frame 2 skips where() and the public logging method and lands on their caller; a call
        // from com.a.Foo.bar() gives "Foo.bar()". Calling where() through any extra layer would
        // shift this index.
        StackTraceElement e = new Throwable().getStackTrace()[2];
        String cls = e.getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName() + "()";
    }

    public static void i() {
        Log.i(TAG, where());
    }

    public static void i(String msg) {
        Log.i(TAG, where() + " " + msg);
    }

    public static void d() {
        Log.d(TAG, where());
    }

    public static void d(String msg) {
        Log.d(TAG, where() + " " + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, where() + " " + msg);
    }

    public static void e() {
        Log.e(TAG, where());
    }
}
