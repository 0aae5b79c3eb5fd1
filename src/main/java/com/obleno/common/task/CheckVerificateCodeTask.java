/*
 * Verifies a code by posting it to Notify/SMS/CheckVerificateCode on the getGreenDayHost base.
 * setParams puts VID, Code, VerificationType and a fixed version of 1.0 into the inherited
 * jsonObject; dataHandler logs the reply and parses it into CheckVerificateCodeData, reporting the
 * request and returning null when parsing fails.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.CheckVerificateCodeData;

import org.json.JSONException;

public class CheckVerificateCodeTask extends HttpConnectTask {
    private static final String TAG = CheckVerificateCodeTask.class.getSimpleName();

    public CheckVerificateCodeTask(Context context) {
        super(context);
        setUrl(setting.getGreenDayHost() + "Notify/SMS/CheckVerificateCode");
        setMethod(METHOD_POST);
    }

    @Override
    public Object dataHandler(Object response) {
        try {
            Gson gson = new Gson();
            SDKLog.i(TAG,"data:" + response.toString());
            CheckVerificateCodeData checkVerificateCodeData = gson.fromJson(response.toString(), CheckVerificateCodeData.class);
            return checkVerificateCodeData;
        }catch (Exception e){
            SDKLog.e(TAG, "Date parser error:" + e);
            BuglyManager.requestFailedException(url + paramsToGetString(), response.toString(), statusCode);
            return null;
        }
    }

    /**
     * VID and Code are put as given; a null value makes JSONObject.put drop the key rather than
     * fail, so the body is then sent without it.
     */
    public void setParams(String VID,String Code,int verificationType){
        try {
            jsonObject.put("VID", VID);
            jsonObject.put("Code", Code);
            jsonObject.put("VerificationType", verificationType);
            jsonObject.put("version","1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
