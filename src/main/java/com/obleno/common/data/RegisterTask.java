/*
 * Registers a user account by POSTing a JSON body to the User/Common/Register path on the GreenDay
 * host and parsing the reply into a RegisterResult. setParams fills the inherited jsonObject from
 * a RegisterBody, and dataHandler turns the raw reply into the result object.
 */
package com.obleno.common.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;

import org.json.JSONException;

public class RegisterTask extends HttpConnectTask {
    private static final String TAG = RegisterTask.class.getSimpleName();

    public RegisterTask(Context context) {
        super(context);
        setUrl(setting.getGreenDayHost() + "User/Common/Register");
        setMethod(METHOD_POST);
    }

    /**
     * Keys are written in order into the inherited jsonObject; if one put throws, the rest are
     * skipped but the earlier keys stay. version is always the fixed "1.0".
     */
    public void setParams(RegisterBody registerBody) {
        try {
            jsonObject.put("Cellphone", registerBody.getCellphone());
            jsonObject.put("Email", registerBody.getEmail());
            jsonObject.put("AutoActive", registerBody.isAutoActive());
            jsonObject.put("Name", registerBody.getName());
            jsonObject.put("AccountType", registerBody.getAccountType());
            jsonObject.put("Password", registerBody.getPassword());
            jsonObject.put("Sex", registerBody.getSex());
            jsonObject.put("Brand", registerBody.getBrand());
            jsonObject.put("Device", registerBody.getDevice());
            jsonObject.put("Platform", registerBody.getPlatform());
            jsonObject.put("version", "1.0");
            jsonObject.put("Channel", registerBody.getChannel());
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public Object dataHandler(Object data) {
        RegisterResult result = null;
        try {
            Gson gson = new Gson();
            SDKLog.i(TAG, "data:" + data.toString());
            result = gson.fromJson(data.toString(), RegisterResult.class);
        } catch (Exception e) {
            SDKLog.e(TAG, "Date parser error:" + e);
            BuglyManager.requestFailedException(super.url + super.paramsToGetString(), data.toString(), statusCode);
        }

        return result;
    }
}
