/*
 * Requests entry into a session by calling session/2/enter on the getApiHost base and parsing the
 * reply into EnterData with Gson, kept in a field. setParams adds clientSn, sessionSn and brandId
 * first, then the optional keys, then token and lang.
 */
package com.obleno.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.EnterData;

public class EnterTask extends HttpConnectTask{
    public String TAG = "Enter";
    EnterData enterData;

    public EnterTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "session/2/enter");
    }

    public void setParams(String clientSn , String sessionSn, String inviteeRecordSn, String lobbySn , String beginTime){
        addParams("clientSn", clientSn);
        addParams("sessionSn", sessionSn);
        addParams("brandId", setting.getBrandId());

        // Each optional key has its own test: identity only when above zero, inviteeRecordSn only
        // when not null (so an empty one is still sent), and lobbySn and beginTime only when
        // neither null nor empty.
        if(setting.getUserInfo().getIdentity() > 0) addParams("identity" , Integer.toString(setting.getUserInfo().getIdentity()));
        if(inviteeRecordSn != null) addParams("inviteeRecordSn" , inviteeRecordSn);
        if (!TextUtils.isEmpty(lobbySn)) addParams("lobbySn",lobbySn);
        if (!TextUtils.isEmpty(beginTime)) addParams("beginTime",beginTime);

        addParams("token", setting.getUserInfo().getToken());
        addParams("lang" , setting.getLang());
    }

    @Override
    public Object dataHandler(Object response) {
        try {
            Gson gson = new Gson();
            enterData = gson.fromJson(response.toString(), EnterData.class);

            return enterData;
        } catch (Exception e) {
            // A parse failure is reported with the URL, body and status code before it is logged,
            // and the result is null.
            BuglyManager.requestFailedException(url + paramsToGetString(), response.toString(), statusCode);
            SDKLog.e(TAG, "Enter parser error:" + e);
            return null;
        }
    }
}
