/*
 * Fetches a timetable for a client, filtered by session type and a begin/end time window, and
 * parses the reply into a list of SubscribeClassInfoData. setParams must run before the request so
 * that every field is in the query. dataHandler returns null if the reply is absent or is not a
 * JSON array of that type. Parse failures are reported with the full request string and status
 * code.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.SubscribeClassInfoData;

import java.util.List;

public class SessionGetTimeTblTask extends HttpConnectTask {
    private final String TAG = this.getClass().getSimpleName();
    public SessionGetTimeTblTask(Context context) {
        super(context);
        setUrl(setting.getApiHost()+"session/1/getTimeTbl");
    }

    public void setParams(String clientSn, int sessionType, long beginTime, long endTime, String token){
        super.addParams("clientSn", clientSn);
        // Numeric fields are sent as strings, so a sessionType of 3 and a beginTime of 1000 go out
        // as "3" and "1000".
        super.addParams("sessionType", String.valueOf(sessionType));
        super.addParams("beginTime", String.valueOf(beginTime));
        super.addParams("endTime", String.valueOf(endTime));
        super.addParams("brandId",setting.getBrandId());
        super.addParams("token", token);
        super.addParams("lang", setting.getLang());
    }

    @Override
    public Object dataHandler(Object object) {
        List<SubscribeClassInfoData> list = null;
        if (object!=null) {
            try {
                Gson gson = new Gson();
                list = gson.fromJson(object.toString(), new TypeToken<List<SubscribeClassInfoData>>() {
                }.getType());
            } catch (Exception e) {
                BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
                SDKLog.e(TAG, "Get attend list date parser error:" + e);
            }
        }
        return list;
    }
}
