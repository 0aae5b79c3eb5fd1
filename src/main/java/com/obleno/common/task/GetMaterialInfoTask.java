/*
 * Fetches one material's details by serial number, in the language from setting, and returns the
 * first element of the JSON array in the response. setParams adds the brand ID, the token, the
 * given materialSn and the language. dataHandler parses the array into MaterialInfoData and picks
 * index 0.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.MaterialInfoData;

import java.util.ArrayList;

public class GetMaterialInfoTask extends HttpConnectTask {
    final String TAG = "GetSessionInfoTask";

    public GetMaterialInfoTask(Context context) {
        super(context);
        setUrl(setting.getApiHost()+"material/1/getMaterialInfoBySn");
    }

    /**
     * The argument is sent as materialSn.
     */
    public void setParams(String materialSn) {
        addParams("brandId",setting.getBrandId());
        addParams("token",setting.getUserInfo().getToken());
        addParams("materialSn",materialSn);
        addParams("lang",setting.getLang());
    }

    @Override
    public Object dataHandler(Object string) {
        try{
           //Parse string to object
            Gson g = new Gson();
            ArrayList<MaterialInfoData> sessionInfoAllDataList = g.fromJson(string.toString(), new TypeToken<ArrayList<MaterialInfoData>>(){}.getType());
            // An empty array falls through to return null without a report. A JSON null makes
            // isEmpty throw, and the catch logs and reports that before returning null.
            if(!sessionInfoAllDataList.isEmpty()){
                return sessionInfoAllDataList.get(0);
            }
        }catch (Exception e){
            SDKLog.e(TAG,"Enter parser error:"+e);
            BuglyManager.requestFailedException(url + paramsToGetString(), string.toString(), statusCode);
        }
        return null;
    }
}
