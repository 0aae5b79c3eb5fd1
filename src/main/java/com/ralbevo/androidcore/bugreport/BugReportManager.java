package com.ralbevo.androidcore.bugreport;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash reporting of the core layer (Bugly), tagged with the versions of the class-room SDKs.
 */
public class BugReportManager {
    private static final BugReportManager sInstance = new BugReportManager();

    public static BugReportManager getInstance() {
        return sInstance;
    }

    public void initBugReport(Context context, String buglyId, String streamSDKVersion, String tmPlusSdkVersion) {
        CrashReport.initCrashReport(context, buglyId, false);
        CrashReport.putUserData(context, "streamSDKVersion", streamSDKVersion);
        CrashReport.putUserData(context, "tmPlusSdkVersion", tmPlusSdkVersion);
    }
}
