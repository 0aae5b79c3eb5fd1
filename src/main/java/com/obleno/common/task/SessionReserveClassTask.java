/*
 * Sends a reservation request carrying caller-built data and a token, and reads the reply as an
 * ArrayList of ClassResultData. It uses the same parameters and reply type as the cancel task,
 * including the device id from settings as fromDevice. A null reply or unreadable JSON gives null,
 * and a parse failure is logged and reported with the URL, query and status code.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.ClassResultData;

import java.util.ArrayList;

public class SessionReserveClassTask extends HttpConnectTask {

    private final String TAG = getClass().getSimpleName();
    public SessionReserveClassTask(Context context) {
        super(context);
        setUrl(setting.getApiHost()+"session/1/reserve");
    }

    public void setParams(String data, String token){
        addParams("fromDevice", setting.getDeviceId());
        addParams("data", data);
        addParams("brandId",setting.getBrandId());
        addParams("token", token);
        addParams("lang", setting.getLang());
    }

    @Override
    public Object dataHandler(Object object) {
        ArrayList<ClassResultData> list =null;
        if (object!=null) {
            try {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // ClassResultData items rather than plain maps.
                list = gson.fromJson(object.toString(), new TypeToken<ArrayList<ClassResultData>>() {}.getType());
            } catch (Exception e) {
                BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
                SDKLog.e(TAG, "Date parser error:" + e);
            }
        }
        return list;
    }

}
