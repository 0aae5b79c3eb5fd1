/*
 * Fetches one consultant's profile by serial number and returns the first element of the JSON
 * array the endpoint responds with. setParams adds the brand ID, the token from setting's user
 * info and the given consultantSn; unlike most tasks here, it sends no clientSn.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.ConsultantInfoData;

import java.util.ArrayList;

public class GetConsultantInfoTask extends HttpConnectTask {
    final String TAG = "GetSessionInfoTask";

    public GetConsultantInfoTask(Context context) {
        super(context);
        setUrl(setting.getApiHost()+"consultant/1/getconsultantinfobysn");
    }

    public void setParams(String consultantSn) {
        addParams("brandId",setting.getBrandId());
        addParams("token",setting.getUserInfo().getToken());
        addParams("consultantSn",consultantSn);
    }

    @Override
    public Object dataHandler(Object string) {
        try{
            //Parse string to object
            Gson g = new Gson();
            ArrayList<ConsultantInfoData> shareViewResultDataList = g.fromJson(string.toString(), new TypeToken<ArrayList<ConsultantInfoData>>(){}.getType());
            // Only index 0 is returned. An empty array makes get(0) throw, and a JSON null leaves
            // the list null; both end in the catch and a null result.
            return shareViewResultDataList.get(0);
        }catch (Exception e){
            SDKLog.e(TAG,"Enter parser error:"+e);
        }
        return null;
    }
}
