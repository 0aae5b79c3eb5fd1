/*
 * Calls session/1/customerAttend on the getApiHost base with the session serial and the user's
 * brandId, token and clientSn, and dataHandler hands the raw response back unparsed.
 */
package com.obleno.common.task;

import android.content.Context;

import com.renronex.connect.HttpConnectTask;

public class CustomerAttend extends HttpConnectTask {
    private final String TAG = "CustomerAttend";


    public CustomerAttend(Context context) {
        super(context);

        setUrl(setting.getApiHost() + "session/1/customerAttend");
    }

    public void setParams(String sessionSn) {
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());

        addParams("sessionSn", sessionSn);
        addParams("clientSn", setting.getUserInfo().getClientSn());
    }

    @Override
    public Object dataHandler(Object response) {
        return response;
    }
}
