/*
 * Fetches the list of new features for this device's screen density and parses the response into
 * GetNewFeatureData objects. setParams adds the brand ID, the token, the density from getDensity
 * and platform "1". dataHandler parses the JSON array, keeps it in a field and returns it. On
 * failure it logs, reports and returns null.
 */
package com.obleno.common.task;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.GetNewFeatureData;

import java.util.List;

public class GetNewFeatureTask extends HttpConnectTask {
    private final String TAG = "GetNewFeatureTask";

    private List<GetNewFeatureData> getNewFeatureData;

    public GetNewFeatureTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "config/1/getNewFeature");
    }

    public void setParams() {
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());
        // Unlike in GetFreeVideoCategoryTask, the ratio here is the float density, not an int.
        addParams("ratio", getDensity(context));
        addParams("platform", "1");
    }

    @Override
    public Object dataHandler(Object object) {
        try {
            //Parse string to object
            Gson g = new Gson();
            this.getNewFeatureData = g.fromJson(object.toString(), new TypeToken<List<GetNewFeatureData>>() {
            }.getType());
            return this.getNewFeatureData;
        } catch (Exception e) {
            SDKLog.e(TAG, "string:" + object.toString());
            SDKLog.e(TAG, "Add vocabulary parse error:" + e);
            BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
        }
        return null;
    }

    /**
     * Returns DisplayMetrics.density, the display's scale relative to a 160 dpi baseline: a 480
     * dpi screen gives 3.0 and a 240 dpi screen gives 1.5. Because the method is static, callers
     * can use it without a task instance.
     */
    public static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        return density;
    }
}
