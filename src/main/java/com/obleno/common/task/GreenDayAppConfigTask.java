/*
 * Fetches app settings from the GreenDay host with a JSON POST body and caches the returned
 * settings in TutorSetting. One of the two setParams overloads fills jsonObject; they differ in
 * where the brand comes from, setting or the caller. dataHandler parses the reply. When the reply
 * carries a data section, it stores that section, calls saveData and returns the section.
 */
package com.obleno.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.common.data.GreenDayAppConfigData;

import org.json.JSONException;

public class GreenDayAppConfigTask extends HttpConnectTask {
    public String TAG = GreenDayAppConfigTask.class.getSimpleName();

    public GreenDayAppConfigTask(Context context) {
        super(context);
        setUrl(setting.getGreenDayHost() + "System/Config/GetAppSetting");
        setMethod(METHOD_POST);
    }

    public void setParams(Context context, String version) {
        try {
            String tutormeetHost = setting.getTutormeetHost();
            if (!TextUtils.isEmpty(tutormeetHost)){
                tutormeetHost = tutormeetHost.replace("http:\\/\\/","http://");
            }
            jsonObject.put("tutormeetHost", tutormeetHost);
            // The language is sent as an integer read from stored preferences, while device and
            // platform are both the string 2.
            int lang = SettingUtils.getGreenDayLanguage(context);
            jsonObject.put("language", lang);
            String brandId = setting.getBrandId();
            jsonObject.put("brand", brandId);
            jsonObject.put("version", version);
            jsonObject.put("device", "2");
            // A JSONException is swallowed, leaving the body with only the fields put before it.
            jsonObject.put("platform", "2");
        } catch (JSONException e) {
        }
    }

    /**
     * Builds the same body as the overload above, but the brand comes from the caller. The host is
     * rewritten without an empty check, so getTutormeetHost must return non-null here; a
     * NullPointerException is not caught by the JSONException handler.
     */
    public void setParams(Context context, String version, String brandId) {
        try {
            String tutormeetHost = setting.getTutormeetHost();
            tutormeetHost = tutormeetHost.replace("http:\\/\\/","http://");
            jsonObject.put("tutormeetHost", tutormeetHost);
            int lang = SettingUtils.getGreenDayLanguage(context);
            jsonObject.put("language", lang);
            jsonObject.put("brand", brandId);
            jsonObject.put("version", version);
            jsonObject.put("device", "2");
            jsonObject.put("platform", "2");
        } catch (JSONException e) {
        }
    }

    @Override
    public Object dataHandler(Object responseData) {
        GreenDayAppConfigData.DataBean appConfigResult = null;
        try {
            Gson gson = new Gson();
            SDKLog.i(TAG, "data:" + responseData.toString());
            GreenDayAppConfigData configData = gson.fromJson(responseData.toString(),
                    GreenDayAppConfigData.class);
            // The settings are cached under the key DataBean, the simple class name, and then
            // saveData is called. A reply without a data section leaves the cache untouched and
            // returns null.
            if (configData!=null&&configData.getData() != null) {
                setting.putObject(GreenDayAppConfigData.DataBean.class.getSimpleName(), configData.getData());
                setting.saveData();
                appConfigResult = configData.getData();
            }
        } catch (Exception e) {
            // Parse errors are only logged, not reported, and give null.
            SDKLog.e(TAG, "string:" + responseData.toString());
            SDKLog.e(TAG, "app config parse error:" + e);
        }
        return appConfigResult;
    }
}
