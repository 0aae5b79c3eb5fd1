/*
 * Collects named parameters and passes them, with a caller object and a function name, to
 * MobTrackApi.logDebug.
 */
package com.renronex.utils.logutils;

import android.content.Context;

import com.mobtrack.MobTrackApi;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Title: LogMessageUtil
 * Description:
 * mobTrack log写log信息
 * 插入message，调用者才有可能获取到message
 */
public class LogMessageUtil {
    private Map<String, Object> sendDataMap;
    private Context context;

    public LogMessageUtil(Context context) {
        this.context = context;
        // A WeakHashMap holds its keys weakly, so an entry can disappear once its key string has
        // no other strong reference.
        sendDataMap = new WeakHashMap<>();
    }

    public void putParams(String name, Object object) {
        sendDataMap.put(name, object);
    }

    private Map<String, Object> getLogMap() {
        return sendDataMap;
    }

    public void sendLog(Object master, String function) {
        // The same map is passed on every call and never cleared, so parameters put before earlier
        // calls are sent again.
        MobTrackApi.getInstance(context).logDebug(master, function, getLogMap());
    }
}
