/*
 * Sends an agreement confirmation as a POST to System/Config/SetAgreement on the getGreenDayHost
 * base. Callers fill the inherited jsonObject through setParams before the task runs, and
 * dataHandler turns the reply text into an ActiveConfirm with Gson, keeping it in the
 * activeConfirm field as well as returning it.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.selmelia.business.module.login.UserDataUtils;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.ActiveConfirm;

import org.json.JSONException;

public class ActiveAgreementTask extends HttpConnectTask {
    final String TAG = "GetActivityTask";
    ActiveConfirm activeConfirm;


    public ActiveAgreementTask(Context context) {
        super(context);
        setUrl(setting.getGreenDayHost() + "System/Config/SetAgreement");
        setMethod(METHOD_POST);
    }

    public void setParams(String NoticeNo, int ActivityType,int ActivityId) {
        try {
            jsonObject.put("Brand", Integer.valueOf(setting.getBrandId()));
            jsonObject.put("ClientSn", UserDataUtils.Companion.getClientSn());
            jsonObject.put("NoticeNo", NoticeNo);
            // Zero means absent: ActivityType and ActivityId are put only when non-zero, so
            // setParams(no, 0, 5) sends Brand, ClientSn, NoticeNo and ActivityId but no
            // ActivityType.
            if(ActivityType != 0) {
                jsonObject.put("ActivityType", ActivityType);
            }
            if(ActivityId != 0) {
                jsonObject.put("ActivityId", ActivityId);
            }
        } catch (JSONException e) {
        }
    }


    @Override
    public Object dataHandler(Object response) {
        try {
            Gson gson = new Gson();
            activeConfirm = gson.fromJson(response.toString(), ActiveConfirm.class);
            return activeConfirm;
        } catch (Exception e) {
            // Any parse failure is only logged and yields null, so callers must read a null result
            // as failure.
            SDKLog.e(TAG, "Enter parser error:" + e);
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        return super.doInBackground(arg0);
    }
}
