/*
 * Fetches the current activity by posting to System/Adv/GetActivity on the getGreenDayHost base.
 * setParams builds the body in the inherited jsonObject from the caller's version and client
 * status, the language id looked up through the stored Context, the brand, fixed Platform and
 * Device values, the cached config's activity type and the clientSn; dataHandler parses the reply
 * into ActiveData with Gson.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.common.data.ActiveData;
import com.obleno.common.data.GreenDayAppConfigData;

import org.json.JSONException;

public class GetActivityTask extends HttpConnectTask {
    final String TAG = "GetActivityTask";
    ActiveData activeData;
    /**
     * Kept from the constructor because setParams needs a Context to look up the language id.
     */
    Context context;


    public GetActivityTask(Context context) {
        super(context);
        this.context = context;
        setUrl(setting.getGreenDayHost() + "System/Adv/GetActivity");
        setMethod(METHOD_POST);
    }

    public void setParams(String version,int status) {
        try {
            jsonObject.put("Language", SettingUtils.getLanTransToID(context));
            jsonObject.put("ClientStatus" , status);
            jsonObject.put("Brand", setting.getBrandId());
            jsonObject.put("Platform", 2);
            jsonObject.put("Device", 2);
            jsonObject.put("Version", version);
            // The activity type comes from the cached app config; on the first launch MainActivity asks
            // before the config has answered, so none is sent then.
            GreenDayAppConfigData.DataBean config = setting.getObject(GreenDayAppConfigData.DataBean.class.getSimpleName() , GreenDayAppConfigData.DataBean.class);
            if (config != null) jsonObject.put("ActivityType" , config.getGetActivityType());
            // ClientSn is read from setting.getClientSn here rather than from getUserInfo as most
            // other tasks do.
            jsonObject.put("ClientSn" ,setting.getClientSn());
        } catch (JSONException e) {
        }
    }


    @Override
    public Object dataHandler(Object response) {
        try {
            Gson gson = new Gson();
            activeData = gson.fromJson(response.toString(), ActiveData.class);
            return activeData;
        } catch (Exception e) {
            // Any parse failure is only logged and yields null.
            SDKLog.e(TAG, "Enter parser error:" + e);
            return null;
        }
    }
}
