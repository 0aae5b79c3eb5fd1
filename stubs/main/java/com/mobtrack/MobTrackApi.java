// Stand-in for the vendor's mobtrack SDK (com.mobtrack): class-time and log tracking, not rebuilt; calls are accepted and dropped.
package com.mobtrack;

import android.content.Context;

import java.util.Map;

public class MobTrackApi {
    private static MobTrackApi instance;

    public static synchronized MobTrackApi getInstance(Context context) {
        if (instance == null) instance = new MobTrackApi();
        return instance;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public void setHostType(int hostType) {
    }

    public void setBrand(String brand) {
    }

    public void setUploadMsgLevel(int level) {
    }

    public void setUiStyle(int style) {
    }

    public void isShowLog(boolean show) {
    }

    public void logDebug(Object master, String function, Map<String, Object> log) {
    }

    public void sessionStart(Context context) {
    }

    public void sessionStop(Context context) {
    }
}
