/*
 * Fetches the class list of the user's invitees and parses the JSON array in the response into
 * InviteeSessionInfoData objects. setParams takes no arguments and reads the client serial number,
 * brand ID and token from setting, so setting's user info must already be filled in. dataHandler
 * keeps the list in a field and returns it.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.InviteeSessionInfoData;

import java.util.ArrayList;

public class GetMgmInviteeClassListTask extends HttpConnectTask {
    private final String TAG = "GetMgmInviteeClassListTask";

    private ArrayList<InviteeSessionInfoData> inviteeSessionInfoDatas;

    public GetMgmInviteeClassListTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "mgm/1/getMgmInviteeClassList");
    }

    public void setParams() {
        addParams("clientSn", setting.getUserInfo().getClientSn());
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());
    }

    @Override
    public Object dataHandler(Object object) {
        try {
            //Parse string to object
            Gson g = new Gson();
            this.inviteeSessionInfoDatas = g.fromJson(object.toString(), new TypeToken<ArrayList<InviteeSessionInfoData>>() {
            }.getType());
            return this.inviteeSessionInfoDatas;
        } catch (Exception e) {
            // Parse errors are only logged here, with no report, and the method returns null.
            SDKLog.e(TAG, "Get mgm invitee class list parse error:" + e);
        }
        return null;
    }
}
