/*
 * Fetches one session's details by session serial number and returns the first element of the JSON
 * array in the response, as SessionInfoBySessionSnData. setParams sends the client serial number,
 * token, brand ID and language from setting, along with the given sessionSn. dataHandler parses
 * the array and picks index 0.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.SessionInfoBySessionSnData;

import java.util.ArrayList;

public class GetSessionInfoTask extends HttpConnectTask {
    final String TAG = "GetSessionInfoTask";

    public GetSessionInfoTask(Context context) {
        super(context);
        setUrl(setting.getApiHost()+"session/1/getSessionInfoBySessionSn");
    }

    public void setParams(String sessionSn) {
        addParams("clientSn",setting.getUserInfo().getClientSn());
        addParams("sessionSn",sessionSn);
        addParams("brandId",setting.getBrandId());
        addParams("token",setting.getUserInfo().getToken());
        addParams("lang",setting.getLang());
    }

    @Override
    public Object dataHandler(Object string) {
        try{

            //Parse string to object
            Gson g = new Gson();
            ArrayList<SessionInfoBySessionSnData> sessionInfoAllDataList = g.fromJson(string.toString(), new TypeToken<ArrayList<SessionInfoBySessionSnData>>(){}.getType());
            // An empty array returns null without a report. A JSON null makes isEmpty throw, so
            // the catch reports the request, body and status code, logs the error and returns
            // null.
            if(!sessionInfoAllDataList.isEmpty()){
                return sessionInfoAllDataList.get(0);
            }
        }catch (Exception e){
            BuglyManager.requestFailedException(url + paramsToGetString(), string.toString(), statusCode);
            SDKLog.e(TAG,"Enter parser error:"+e);
        }
        return null;
    }
}
