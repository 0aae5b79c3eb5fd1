/*
 * Queries session/1/isNewbie on the getApiHost base for the current user, sending clientSn, token,
 * brandId and lang from the shared setting plus a caller-given device type, and parses the reply
 * into NewbieGiftData with Gson.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.NewbieGiftData;

public class CheckNewbieGiftTask extends HttpConnectTask {
    private final String TAG = getClass().getSimpleName();

    public CheckNewbieGiftTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "session/1/isNewbie");
    }

    public void setParams(int deviceType) {
        addParams("clientSn", setting.getUserInfo().getClientSn());
        // The device type goes out as its decimal text, so 2 becomes "2".
        addParams("deviceType", String.valueOf(deviceType));
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());
        addParams("lang" , setting.getLang());
    }

    @Override
    public Object dataHandler(Object response) {
        try {
            // A null response or a parse failure both return null; failures are only logged, not
            // reported.
            if (response != null) {
                Gson gson = new Gson();
                return gson.fromJson(response.toString(), NewbieGiftData.class);
            }
            return null;
        } catch (Exception e) {
            SDKLog.e(TAG, "Get next session parser error:" + e);
            return null;
        }
    }
}
