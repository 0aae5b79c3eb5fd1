// Stand-in for the Zhuge analytics SDK's entry point (com.zhuge.analysis.stat): hands events to the tree's EventStore.
package com.zhuge.analysis.stat;

import android.content.Context;

import com.zhuge.analysis.util.ZGJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhugeSDK {
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();
    private ZhugeConfig config;

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    /**
     * The settings are built on the first call, so no init() or app key is needed; the Zhuge SDK
     * wants init(context) before it records events.
     */
    private synchronized EventStore store(Context context) {
        if (config == null) config = new ZhugeConfig(context);
        return EventStore.getInstance(context, config);
    }

    public void track(Context context, String eventName, JSONObject properties) {
        send(context, EventStore.MESSAGE_CUSTOM_EVENT, "cus", "eid", eventName, properties);
    }

    public void identify(Context context, String userId, JSONObject properties) {
        send(context, EventStore.MESSAGE_IDENTIFY_EVENT, "idf", "cuid", userId, properties);
    }

    public void flush(Context context) {
        EventStore store = store(context);
        store.addEventToHandler(config.completeLastSession(1, store.getEventCount()), EventStore.MESSAGE_FLUSH);
    }

    private void send(Context context, int message, String type, String key, String value, JSONObject properties) {
        EventStore store = store(context);
        ZGJSONObject event = new ZGJSONObject();
        try {
            event.put("et", type).put(key, value).put("pr", properties).put("ts", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        store.addEventToHandler(event, message);
    }
}
