/*
 * Asks the GreenDay notify service to send a verification code, sending the mobile number,
 * country, a verification type and an email in one JSON POST body. It parses the reply into
 * VerificateCodeResult.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.VerificateCodeResult;

import org.json.JSONException;

public class SendVerificateCodeTask extends HttpConnectTask {

    private static final String TAG = SendVerificateCodeTask.class.getSimpleName();

    public SendVerificateCodeTask(Context context) {
        super(context);
        setUrl(setting.getGreenDayHost() + "Notify/SMS/SendVerificateCode");
        setMethod(METHOD_POST);
    }

    @Override
    public Object dataHandler(Object responseData) {
        VerificateCodeResult result = null;
        try {
            {
                Gson gson = new Gson();
                // The raw reply is logged first. A failed parse logs only the exception message,
                // is reported with the URL, reply and status code, and gives null.
                SDKLog.i(TAG, "data:" + responseData.toString());
                result = gson.fromJson(responseData.toString(),VerificateCodeResult.class);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "Data parser error:" + e.getMessage());
            BuglyManager.requestFailedException(url + paramsToGetString(),
                    responseData.toString(),statusCode);
        }
        return result;
    }

    /**
     * 电子邮箱验证;
     * @param mobile
     * @param country
     * @param verificationType
     * @param email
     */
    public void setParams(String mobile, String country, int verificationType, String email) {
        try {
            // All four fields are put every time, whatever verificationType is, plus a fixed
            // version of 1.0. A JSONException is logged and the body keeps the fields already put.
            jsonObject.put("Mobile", mobile);
            jsonObject.put("Country", country);
            jsonObject.put("VerificationType", verificationType);
            jsonObject.put("Email", email);
            jsonObject.put("version", "1.0");
        } catch (JSONException e) {
            SDKLog.e(TAG,"Data parser error:"+ e.getMessage());
        }

    }
}
