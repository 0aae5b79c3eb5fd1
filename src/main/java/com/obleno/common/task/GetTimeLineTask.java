/*
 * Fetches timeline entries for one session type between two times, and turns the JSON array reply
 * into a List of TimeLineData. The constructor builds the endpoint from the configured API host.
 * setParams reads the brand and user info from the TutorSetting instance fetched in the
 * constructor, and dataHandler parses whatever reply it is handed.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.TimeLineData;

import java.util.List;

import org.json.JSONArray;

public class GetTimeLineTask extends HttpConnectTask {
    private final String TAG = getClass().getSimpleName();
    /**
     * Holds the TutorSetting instance that supplies the host, brand and credentials for this
     * request.
     */
    TutorSetting setting;
    public GetTimeLineTask(Context context) {
        super(context);
        setting = TutorSetting.getInstance(context);
        setUrl(setting.getApiHost() + "beforesession/1/getTimeline");
    }
    public void setParams(long beginTime ,long endTime ,int sessionType) {
        // The single type is wrapped in a JSON array, so sessionType 3 is sent as the text [3].
        JSONArray sessionTypeArray = new JSONArray();
        sessionTypeArray.put(sessionType);
        String sessionTypeFormat = sessionTypeArray.toString();
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());
        addParams("clientSn", setting.getUserInfo().getClientSn());
        addParams("beginTime",  String.valueOf(beginTime));
        addParams("endTime",String.valueOf(endTime));
        addParams("sessionTypeArray", sessionTypeFormat);
    }
    @Override
    public Object dataHandler(Object responseData) {
        List<TimeLineData> data = null;
        try {
            // A null reply gives null. A reply that is not a JSON array of entries is logged and
            // also gives null.
            if(responseData != null){
                Gson gson = new Gson();
                data = gson.fromJson(responseData.toString(),  new TypeToken<List<TimeLineData>>(){}.getType());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "Get time line parser error:" + e);
        }
        return data;
    }
}
