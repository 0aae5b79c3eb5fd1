/*
 * Sets a new password for a client with a verification code, through a JSON POST to the GreenDay
 * user service, and parses the reply into ResetPasswordResult.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.ResetPasswordResult;

import org.json.JSONException;

public class ResetPasswordTask extends HttpConnectTask {
    private static final String TAG = ResetPasswordTask.class.getSimpleName();

    public ResetPasswordTask(Context context) {
        super(context);
        setUrl(setting.getGreenDayHost() + "User/Common/SetPassword");
        setMethod(METHOD_POST);
    }

    @Override
    public Object dataHandler(Object responseData) {
        ResetPasswordResult result = null;
        try {
            {
                Gson gson = new Gson();
                // The raw reply is logged before parsing. A failed parse is logged, reported with
                // the URL, reply and status code, and gives null.
                SDKLog.i(TAG, "data:" + responseData.toString());
                result = gson.fromJson(responseData.toString(), ResetPasswordResult.class);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "Date parser error:"+e);
            BuglyManager.requestFailedException(url+paramsToGetString(),
                    responseData.toString(),statusCode);
        }
        return result;
    }
    /**
     * 装请求服务器参数
     * */
    public void setParams(String clientSn, String password, String verifiyCode) {
        try {
            // Keys are sent exactly as written, and version is fixed at 1.0. A JSONException only
            // prints its stack trace, leaving a partial body.
            jsonObject.put("ClientSn", clientSn);
            jsonObject.put("Password", password);
            jsonObject.put("VerifiyCode", verifiyCode);
            jsonObject.put("version", "1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
