/*
 * Requests the user's attendance dates from session/1/getclientAttendListDate on the getApiHost
 * base, sending clientSn, brandId and token from the shared setting, and parses the reply into
 * AttendListData, which is also kept in a field.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.AttendListData;

public class GetAttendListTask extends HttpConnectTask {
    private final String TAG = "GetAttendListTask";
    private AttendListData attendListData;

    public GetAttendListTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "session/1/getclientAttendListDate");
    }

    /**
     * Takes no arguments because every value comes from the shared setting.
     */
    public void setParams() {
        addParams("clientSn", setting.getUserInfo().getClientSn());
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());
    }

    @Override
    public Object dataHandler(Object response) {
        try {
            Gson gson = new Gson();
            attendListData = gson.fromJson(response.toString(), AttendListData.class);

            return attendListData;
        } catch (Exception e) {
            // A parse failure is only logged and returns null.
            SDKLog.e(TAG, "Get attend list date parser error:" + e);
            return null;
        }
    }
}
