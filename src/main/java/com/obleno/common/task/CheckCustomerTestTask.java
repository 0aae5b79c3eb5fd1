/*
 * Calls user/1/checkCustomerTest on the getApiHost base with a caller-supplied token and clientSn
 * plus the setting's brandId, and parses the reply into CheckCustomerTestData with Gson.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.obleno.common.data.CheckCustomerTestData;

public class CheckCustomerTestTask extends HttpConnectTask {
    private final String TAG = getClass().getSimpleName();

    public CheckCustomerTestTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "user/1/checkCustomerTest");
    }

    public void setParams(String token, String clientSn) {
        addParams("token", token);
        addParams("clientSn", clientSn);
        addParams("brandId", setting.getBrandId());
    }

    @Override
    public Object dataHandler(Object response) {
        try {
            // A null response returns null without parsing; a parse error is reported with the
            // URL, body and status code and then also yields null.
            if (response != null) {
                Gson gson = new Gson();
                return gson.fromJson(response.toString(), CheckCustomerTestData.class);
            }
            return null;
        } catch (Exception e) {
            BuglyManager.requestFailedException(url + paramsToGetString() , response.toString(), statusCode);
            return null;
        }
    }
}
