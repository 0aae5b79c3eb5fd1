/*
 * Requests a consultant's feedback for one session and parses the response as a JSON array of
 * ConsultantFeedbackData. The constructor sets the endpoint from the API host. setParams adds the
 * client serial number and token from setting's user info, the brand ID and the given session
 * serial number, so that user info must be present before it is called. dataHandler turns the
 * response into the list, keeps it in a field and returns it.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.ConsultantFeedbackData;

import java.util.ArrayList;

public class GetConsultantFeedbackTask extends HttpConnectTask {
    private final String TAG = "GetConsultantFeedbackTask";

    private ArrayList<ConsultantFeedbackData> consultantFeedbackDatum;

    public GetConsultantFeedbackTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "aftersession/1/getConsultantFeeback");
    }

    public void setParams(String sessionSn) {
        addParams("clientSn", setting.getUserInfo().getClientSn());
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());
        addParams("sessionSn", sessionSn);
    }

    @Override
    public Object dataHandler(Object object) {
        try {
            //Parse string to object
            Gson g = new Gson();
            // The anonymous TypeToken subclass keeps the element type, so Gson builds
            // ConsultantFeedbackData objects rather than untyped maps.
            this.consultantFeedbackDatum = g.fromJson(object.toString(), new TypeToken<ArrayList<ConsultantFeedbackData>>() {
            }.getType());
            return this.consultantFeedbackDatum;
        } catch (Exception e) {
            // On any parse failure the raw body and the error are logged. The URL with
            // paramsToGetString(), the body and the status code are reported through BuglyManager,
            // and null is returned.
            SDKLog.e(TAG, "string:" + object.toString());
            SDKLog.e(TAG, "Get consultant feedback parse error:" + e);
            BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
        }
        return null;
    }
}
