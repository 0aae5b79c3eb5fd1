/*
 * Requests the materials under a file path for a session period and parses the response as one
 * MaterialData object. setParams sends the brand ID, token, language, path and period. dataHandler
 * stores the parsed object in a field and returns it.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.MaterialData;

public class GetMaterialsTask extends HttpConnectTask {
    private final String TAG = "GetMaterialsTask";

    private MaterialData materialData;

    public GetMaterialsTask(Context context) {
        super(context);
        setUrl(setting.getApiHost()+"material/1/getMaterials");
    }

    public void setParams(String filePath,int sessionPeriod) {
        addParams("brandId",setting.getBrandId());
        addParams("filePath",filePath);
        addParams("token",setting.getUserInfo().getToken());
        // sessionPeriod is passed as an int, using an addParams overload that takes a non-String
        // value, while the other keys pass strings.
        addParams("sessionPeriod",sessionPeriod);
        addParams("lang",setting.getLang());
    }

    @Override
    public Object dataHandler(Object object) {
        try{
            Gson g = new Gson();
            this.materialData = g.fromJson(object.toString(), MaterialData.class);
            return this.materialData;
        }catch (Exception e){
            // Failures are logged and reported with the URL, parameters, raw body and status code,
            // and the method returns null.
            SDKLog.e(TAG,"Get materials parser error:"+e);
            BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
        }
        return null;
    }
}
