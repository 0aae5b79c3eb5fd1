package com.selmelia.renronex_android.crash;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Catches uncaught exceptions: logs them, reports them to Bugly and hands them on to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
        try {
            CrashReport.postCatchedException(ex, thread);
        } catch (Throwable ignored) {
            // the report must not hide the crash
        }
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }
}
