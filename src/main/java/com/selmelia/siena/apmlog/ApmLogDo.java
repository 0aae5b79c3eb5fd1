/*
 * Buffers log entries as JSON objects in a process-wide singleton and sends them in batches to an
 * APM endpoint as URL-encoded GET query parameters. Callers use getInstance, then init(token) to
 * set the id and start the send timer. sendLog drops entries below the level threshold, appends an
 * item with type, time, info and optional subInfo, then flushes when the interval has passed or
 * the buffer grows too large. forceSend flushes whatever remains. The synchronized methods guard
 * the shared list and timestamp.
 */
package com.selmelia.siena.apmlog;

import android.text.TextUtils;
import android.util.Log;

import com.selmelia.siena.SienaConfig;
import com.selmelia.siena.util.okhttp.GenericsCallback;
import com.selmelia.siena.util.okhttp.JsonGenericsSerializator;
import com.selmelia.siena.util.okhttp.OkhttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apm Log 類別
 */
public class ApmLogDo {

    // 送出Log時間間隔
    private static final int SEND_INTERVAL = 10000;
    // 送出Log資料大小上限
    private static final int SENDDADE_MAX_LENGTH = 10000;
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ApmLogDo instance;
    private String id;
    // logLevel, 只有層級不低於此參數的Log才會送給APM
    private int logLevel;
    private List<JSONObject> logList;
    /**
     * This stays 0 until init runs, so the first sendLog before init flushes at once because the
     * elapsed time exceeds 10000 ms.
     */
    private long lastSendTime;

    private ApmLogDo() {
        this.id = "";
        // The default threshold 2 drops levels 0 and 1 until setLogLevel changes it.
        this.logLevel = 2;
        this.logList = new ArrayList<JSONObject>();
    }

    public synchronized static ApmLogDo getInstance() {
        if (ApmLogDo.instance == null)
            ApmLogDo.instance = new ApmLogDo();
        return ApmLogDo.instance;
    }

    public void init(String token) {
        // A fixed prefix plus the token; this is sent as the id query parameter.
        this.id = "Android_1.2.40_" + token;
        this.lastSendTime = System.currentTimeMillis();
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    public synchronized void sendLog(int level, int type, JSONObject obj, String subInfo) {
        if (level < this.logLevel)
            return;

        JSONObject item = new JSONObject();
        try {
            item.put("type", type);
            item.put("time", System.currentTimeMillis());
            item.put("info", obj);
            if (!TextUtils.isEmpty(subInfo))
                item.put("subInfo", subInfo);
            // If a put throws JSONException, the item is not added, but the flush check below
            // still runs.
            this.logList.add(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        long cur = System.currentTimeMillis();
        // With lastSendTime at t, an entry at t+10001 triggers a flush. The check runs only when
        // an entry arrives, so an idle buffer waits for the next call or forceSend.
        if (((cur - this.lastSendTime) > SEND_INTERVAL) || (this.logList.toString()
                .length() > SENDDADE_MAX_LENGTH)) {
            this.send();
            this.lastSendTime = cur;
        }
    }

    public synchronized void sendLog(int level, int type, String key, String value, String subInfo) {
        if (level < this.logLevel)
            return;

        JSONObject item = new JSONObject();
        try {
            JSONObject obj = new JSONObject();
            obj.put(key, value);

            item.put("type", type);
            item.put("time", System.currentTimeMillis());
            item.put("info", obj);
            if (!TextUtils.isEmpty(subInfo))
                item.put("subInfo", subInfo);
            this.logList.add(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        long cur = System.currentTimeMillis();
        // This overload also flushes once more than 10 entries are buffered, that is, when the
        // 11th arrives.
        if (((cur - this.lastSendTime) > SEND_INTERVAL) || (this.logList.size() > 10)
                || (this.logList.toString().length() > SENDDADE_MAX_LENGTH)) {
            this.send();
            this.lastSendTime = cur;
        }
    }

    public synchronized void forceSend() {
        // An empty buffer sends nothing and leaves the timer unchanged.
        if (this.logList.size() > 0) {
            this.send();
            this.lastSendTime = System.currentTimeMillis();
        }
    }

    private void send() {
        // The list is serialized and cleared before the asynchronous request, so later entries
        // start a new batch. A failed send does not restore them.
        String info = this.logList.toString();
        this.logList.clear();

        String url = SienaConfig.APM_SERVICE_URI;
        try {
            // Both values are appended straight to APM_SERVICE_URI with no separator added.
            url += "id=" + URLEncoder.encode(this.id, "UTF-8");
            url += "&info=" + URLEncoder.encode(info, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int tag = 106;
        // The callbacks only log the outcome; the response body is not used.
        OkhttpUtils.get().url(url).id(tag).build().execute(new GenericsCallback<String>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("ApmLogDo", "send error");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("ApmLogDo", "send succeed");
            }
        });
    }
}
