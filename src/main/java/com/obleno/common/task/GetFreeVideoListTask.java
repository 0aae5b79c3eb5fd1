/*
 * Requests the free videos of one category for a given user type and language, and parses the
 * response into a FreeVideoCategoryListData object. setParams sends category and userType as
 * decimal strings along with the language from setting. Unlike most tasks here, no token or client
 * serial number is added.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.FreeVideoCategoryListData;

public class GetFreeVideoListTask extends HttpConnectTask {
    private final String TAG = "GetFreeVideoListTask";
    private FreeVideoCategoryListData categoryList;

    public GetFreeVideoListTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "freesession/1/getFreeVideoList");
    }

    public void setParams(int category, int userType) {
        addParams("category", Integer.toString(category));
        addParams("userType", Integer.toString(userType));
        addParams("lang", setting.getLang());
    }

    @Override
    public Object dataHandler(Object object) {
        try {
            //Parse string to object
            Gson g = new Gson();
            // The response object is parsed from its toString form, and the result is also kept in
            // categoryList.
            this.categoryList = g.fromJson(object.toString(), FreeVideoCategoryListData.class);
            return this.categoryList;
        } catch (Exception e) {
            // On failure the error is logged, the request and raw body are reported with the
            // status code, and null is returned.
            SDKLog.e(TAG, "Get free video list parse error:" + e);
            BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
        }
        return null;
    }
}
