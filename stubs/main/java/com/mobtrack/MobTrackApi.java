// Stand-in for the MobTrack analytics SDK (not served): keeps its settings, uploads nothing.
package com.mobtrack;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobTrackApi {
    private static MobTrackApi instance;
    private boolean showLog;
    private String brand;
    private int hostType;
    private int uiStyle;
    private int uploadMsgLevel;
    private long sessionStartedAt;

    public static synchronized MobTrackApi getInstance(Context context) {
        if (instance == null) instance = new MobTrackApi();
        return instance;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public void isShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setHostType(int hostType) {
        this.hostType = hostType;
    }

    public void setUiStyle(int uiStyle) {
        this.uiStyle = uiStyle;
    }

    public void setUploadMsgLevel(int level) {
        this.uploadMsgLevel = level;
    }

    public void logDebug(Object master, String function, Map<String, Object> values) {
        if (showLog) Log.d("MobTrackApi", master + "/" + function + " " + values);
    }

    public void sessionStart(Context context) {
        sessionStartedAt = System.currentTimeMillis();
    }

    public void sessionStop(Context context) {
        if (showLog && sessionStartedAt > 0) Log.d("MobTrackApi", "session ms " + (System.currentTimeMillis() - sessionStartedAt));
        sessionStartedAt = 0;
    }
}
