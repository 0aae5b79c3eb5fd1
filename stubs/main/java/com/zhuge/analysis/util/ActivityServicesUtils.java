// Stand-in for the Zhuge analytics SDK's foreground check (com.zhuge.analysis.util).
package com.zhuge.analysis.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityServicesUtils {
    private final Context context;

    public ActivityServicesUtils(Context context) {
        this.context = context;
    }

    /** The process name of the app in the foreground, or null. */
    public String getForegroundPackage() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return null;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return p.processName;
        }
        return null;
    }
}
