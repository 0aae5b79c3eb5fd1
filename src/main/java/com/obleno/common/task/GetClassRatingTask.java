/*
 * Fetches the rating feedback for a session from aftersession/1/getClassRating on the getApiHost
 * base and parses the reply into FeedbackData with Gson, also keeping it in a field.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.FeedbackData;

public class GetClassRatingTask extends HttpConnectTask {
    final String TAG = "GetClassRatingTask";
    FeedbackData feedbackData;


    public GetClassRatingTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "aftersession/1/getClassRating");
    }

    /**
     * The caller's session number is sent as sessionSn alongside the user's clientSn, token and
     * brandId and the setting's lang.
     */
    public void setParams(String sessionNumber) {
        addParams("clientSn", setting.getUserInfo().getClientSn());
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());
        addParams("sessionSn", sessionNumber);
        addParams("lang" , setting.getLang());
    }

    @Override
    public Object dataHandler(Object response) {
        try {
            Gson gson = new Gson();
            feedbackData = gson.fromJson(response.toString(), FeedbackData.class);
            return feedbackData;
        } catch (Exception e) {
            // Parse failures are only logged and return null.
            SDKLog.e(TAG, "Enter parser error:" + e);
            return null;
        }
    }

}
