/*
 * Asks whether an account exists for an email or mobile number by posting to
 * User/Basic/CheckAccountExist on the getGreenDayHost base. setParams fills the inherited
 * jsonObject, and dataHandler logs the reply and parses it into CheckAccountExistData with Gson,
 * returning null after reporting the request through BuglyManager when parsing fails.
 */
package com.obleno.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.CheckAccountExistData;

import org.json.JSONException;

public class CheckAccountExistTask extends HttpConnectTask {
    private static final String TAG = CheckAccountExistTask.class.getSimpleName();

    public CheckAccountExistTask(Context context) {
        super(context);
        setUrl(setting.getGreenDayHost() + "User/Basic/CheckAccountExist");
        setMethod(METHOD_POST);
    }

    @Override
    public Object dataHandler(Object response) {
        try {
            Gson gson = new Gson();
            SDKLog.i(TAG,"data:" + response.toString());
            CheckAccountExistData checkAccountExistData = gson.fromJson(response.toString(), CheckAccountExistData.class);
            return checkAccountExistData;
        }catch (Exception e){
            SDKLog.e(TAG, "Date parser error:" + e);
            BuglyManager.requestFailedException(url + paramsToGetString(), response.toString(), statusCode);
            return null;
        }
    }

    public void setParams(String email,String phone){
        try {
            // Email wins: the phone number is sent only when the email is null or empty, and when
            // both are empty the body carries just the version.
            if(!TextUtils.isEmpty(email)){
                jsonObject.put("Email", email);
            }else if (!TextUtils.isEmpty(phone)){
                jsonObject.put("Mobile", phone);
            }
            // The version key is fixed at 1.0 and is put whichever identifier was chosen.
            jsonObject.put("version","1.0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
