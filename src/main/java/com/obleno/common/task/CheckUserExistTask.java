/*
 * Posts an email to User/Basic/CheckUserExist on the getGreenDayHost base to ask whether a user
 * exists, logs the reply, and parses it into CheckUserExistData with Gson.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.CheckUserExistData;

import org.json.JSONException;

public class CheckUserExistTask extends HttpConnectTask {
    private static final String TAG = CheckUserExistTask.class.getSimpleName();

    public CheckUserExistTask(Context context) {
        super(context);
        setUrl(setting.getGreenDayHost() + "User/Basic/CheckUserExist");
        setMethod(METHOD_POST);
    }

    @Override
    public Object dataHandler(Object response) {
        try {
            Gson gson = new Gson();
            SDKLog.i(TAG,"data:" + response.toString());
            CheckUserExistData checkUserExistData = gson.fromJson(response.toString(), CheckUserExistData.class);
            return checkUserExistData;
        }catch (Exception e){
            // Parse failures are logged, reported with the URL, body and status code, and turned
            // into a null result.
            SDKLog.e(TAG, "Date parser error:" + e);
            BuglyManager.requestFailedException(url + paramsToGetString(), response.toString(), statusCode);
            return null;
        }
    }

    /**
     * Unlike CheckAccountExistTask, the email is put with no emptiness check, and version is fixed
     * at 1.0.
     */
    public void setParams(String email){
        try {
            jsonObject.put("Email", email);
            jsonObject.put("version","1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
