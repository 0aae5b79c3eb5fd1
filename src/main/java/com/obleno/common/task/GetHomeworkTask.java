/*
 * Fetches the homework for one session and parses the response as a single HomeworkData object.
 * setParams combines the client serial number and token from setting's user info with the brand ID
 * and the given session serial number. dataHandler stores the parsed object in a field and returns
 * it.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.HomeworkData;

public class GetHomeworkTask extends HttpConnectTask {
    private final String TAG = "GetHomeworkTask";

    private HomeworkData homeworkData;

    public GetHomeworkTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "aftersession/1/getHomeworkBySessionSn");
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
            Gson g = new Gson();
            this.homeworkData = g.fromJson(object.toString(), HomeworkData.class);
            return this.homeworkData;
        } catch (Exception e) {
            // Here the failure is reported before it is logged, the reverse of most sibling tasks;
            // either way the method returns null.
            BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
            SDKLog.e(TAG, "Get homework parse error:" + e);
        }
        return null;
    }
}
