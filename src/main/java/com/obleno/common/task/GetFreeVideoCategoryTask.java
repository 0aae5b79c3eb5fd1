/*
 * Requests the free-video categories for a screen ratio, platform and language, and parses the
 * response into one FreeVideoCategoryData object. The constructor sets the endpoint and keeps the
 * context, and setParams adds the query values. dataHandler stores the parsed object in a field
 * and returns it, or returns null after logging and reporting a failure.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.FreeVideoCategoryData;
import com.obleno.common.data.FreeVideoCategoryInfoData;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetFreeVideoCategoryTask extends HttpConnectTask {
    private final String TAG = "GetFreeVideoCategoryTask";
    private Context con;
    private FreeVideoCategoryData freeVideoCategoryData;

    public GetFreeVideoCategoryTask(Context context) {
        super(context);
        con = context;
        setUrl(setting.getApiHost() + "freesession/1/getFreeVideoCategory");
    }

    public void setParams(int screenDensity) {
        // The int is sent as its decimal text under "ratio", so 2 becomes "2"; platform is always
        // "1".
        addParams("ratio", Integer.toString(screenDensity));
        addParams("platform", Integer.toString(1));
        addParams("lang", setting.getLang());
    }

    @Override
    public Object dataHandler(Object object) {
        try {
            Type getFreeVideoCategoryType = new TypeToken<ArrayList<FreeVideoCategoryInfoData>>() {
            }.getType();
            //Parse string to object
            Gson g = new Gson();
            this.freeVideoCategoryData = g.fromJson(object.toString(), FreeVideoCategoryData.class);
            return this.freeVideoCategoryData;
        } catch (Exception e) {
            // Any exception, including one from a malformed body, is logged. It is then reported
            // with the URL, parameters, body and status code, and the method returns null.
            SDKLog.e(TAG, "Get free video category parse error:" + e);
            BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
        }
        return null;
    }
}
