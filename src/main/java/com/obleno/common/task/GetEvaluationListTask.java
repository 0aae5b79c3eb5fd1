/*
 * Loads the user's class list for a time window and parses the response into a single
 * EvaluationData object. setParams sends the brand ID, the client serial number and token from
 * setting, the two bounds as decimal strings and a fixed descending flag. dataHandler keeps the
 * parsed result in a field and returns it.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.EvaluationData;

public class GetEvaluationListTask extends HttpConnectTask {
    private final String TAG = "GetEvaluationListTask";

    private EvaluationData evaluationData;

    public GetEvaluationListTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "aftersession/2/getClassList");
    }

    public void setParams(long startTime, long endTime) {
        addParams("brandId", setting.getBrandId());
        addParams("clientSn", setting.getUserInfo().getClientSn());
        // startTime and endTime are sent as Long.toString values, so a bound of 0 goes out as "0".
        // Nothing here checks that startTime is below endTime.
        addParams("startTime", Long.toString(startTime));
        addParams("endTime", Long.toString(endTime));
        // Sent as the literal text "true", whereas GetLearnRecord sends "1" for the same key.
        addParams("isDesc", "true");
        addParams("token", setting.getUserInfo().getToken());
    }

    @Override
    public Object dataHandler(Object object) {
        try {
            //Parse string to object
            Gson g = new Gson();
            this.evaluationData = g.fromJson(object.toString(), EvaluationData.class);
            return this.evaluationData;
        } catch (Exception e) {
            SDKLog.e(TAG, "Get evaluation list parse error:" + e);
            // Parse failures are reported with the request URL, parameters, raw body and status
            // code, and the method then returns null.
            BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
        }
        return null;
    }
}
