// Stand-in for the Zhuge analytics SDK's settings (com.zhuge.analysis.stat): preference keys, session times, upload envelope.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zhuge.analysis.util.ZGJSONObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ZhugeConfig {
    static boolean debug = false;
    /** Upload address; none is configured, so events stay in the database. */
    String API_PATH = "";
    long preSessionEnd = -1;
    private final Context context;
    private final long sessionTime = System.currentTimeMillis();

    ZhugeConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    static int getPeriod_time() {
        return 10;
    }

    SharedPreferences getGlobalSP() {
        return context.getSharedPreferences("zhuge_global", Context.MODE_PRIVATE);
    }

    String getTotaldayKey() {
        return "today_total";
    }

    String getConfig_info() {
        return "init_info";
    }

    String getConfig_account() {
        return "init_account";
    }

    String getConfig_pkg() {
        return "init_pkg";
    }

    String getConfig_Cuid() {
        return "cuid";
    }

    String getLastSession() {
        return "last_session";
    }

    long getSessionTime() {
        return sessionTime;
    }

    int getUpload_per_day() {
        return 10000;
    }

    /** The session-end event. */
    ZGJSONObject completeLastSession(int reason, int eventCount) {
        ZGJSONObject event = new ZGJSONObject();
        try {
            event.put("et", "se").put("sid", sessionTime).put("dr", reason).put("ec", eventCount)
                    .put("ts", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        return event;
    }

    /** The upload envelope around a JSON array of events. */
    JSONObject wrapData(String events) {
        JSONObject data = new JSONObject();
        try {
            data.put("pkg", context.getPackageName()).put("data", new JSONArray(events));
        } catch (JSONException e) {
            debug("bad event data: " + e.getMessage());
        }
        return data;
    }

    void debug(String msg) {
        if (debug) Log.d("ZhugeConfig", msg);
    }
}
