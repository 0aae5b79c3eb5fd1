/*
 * Checks the current user in to a session by calling session/1/checkin on the getApiHost base with
 * the session serial and the user's clientSn, brandId and token, then parses the reply into
 * CheckinData, also kept in a field.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.CheckinData;

import java.io.StringReader;

public class CheckinTask extends HttpConnectTask {
    private final String TAG = "CheckinTask";
    private CheckinData checkinData;

    public CheckinTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "session/1/checkin");
    }

    public void setParams(String sessionSn) {
        addParams("clientSn", setting.getUserInfo().getClientSn());
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());

        addParams("sessionSn", sessionSn);
    }

    @Override
    public Object dataHandler(Object response) {
        try {
            Gson gson = new Gson();
            // Parsing through a JsonReader, unlike the string overload, does not check that the
            // whole text was consumed, so content after the first value is ignored; any parse
            // error is logged and yields null.
            JsonReader reader = new JsonReader(new StringReader(response.toString()));
            checkinData = gson.fromJson(reader, CheckinData.class);

            return checkinData;
        } catch (Exception e) {
            SDKLog.e(TAG, "Get attend list date parser error:" + e);
            return null;
        }
    }
}
