/*
 * Posts a class cancellation to the session API and turns the reply into a list of
 * ClassResultData. The caller creates the task and calls setParams with the encoded data and a
 * token. The inherited request code later passes the reply to dataHandler. A missing reply or a
 * parse failure both give null.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.ClassResultData;

import java.util.List;

public class SessionCancelClassTask extends HttpConnectTask {
    /**
     * The tag comes from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();
    public SessionCancelClassTask(Context context){
        super(context);
        setUrl(setting.getApiHost()+"session/1/cancel");
    }

    public void setParams(String data, String token){
        super.addParams("fromDevice", setting.getDeviceId());
        super.addParams("data", data);
        super.addParams("brandId",setting.getBrandId());
        super.addParams("token", token);
        super.addParams("lang", setting.getLang());
    }

    @Override
    public Object dataHandler(Object object) {
        List<ClassResultData> list = null;
        if (object!=null){
            try {
                Gson gson = new Gson();
                list = gson.fromJson(object.toString(), new TypeToken<List<ClassResultData>>() {}.getType());
            } catch (Exception e) {
                BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
                SDKLog.e(TAG, "Date parser error:"+e);
            }
        }
        return list;
    }
}
