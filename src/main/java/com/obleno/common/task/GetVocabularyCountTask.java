/*
 * Asks the vocabulary service for the user's word count, sending the client serial, brand and
 * token, and parses the reply into GetVocabularyCountData. A failed parse is logged, reported to
 * BuglyManager with the URL, reply and status code, and gives null.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.GetVocabularyCountData;

public class GetVocabularyCountTask extends HttpConnectTask {

    private final String TAG = "GetVocabularyCountTask";
    private GetVocabularyCountData getVocabularyCountData;

    public GetVocabularyCountTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "vocabulary/1/getwordcount");
    }

    public void setParams() {
        addParams("clientSn", setting.getUserInfo().getClientSn());
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());
    }

    @Override
    public Object dataHandler(Object responseData) {
        try {
            {
                Gson gson = new Gson();
                // The parsed result is stored in the field as well as returned, so the field
                // reflects the latest reply until the next parse.
                getVocabularyCountData = gson.fromJson(responseData
                        .toString(), GetVocabularyCountData.class);
            }
        } catch (Exception e) {
            // The raw reply is logged before the error, so the failing text appears next to the
            // exception.
            SDKLog.e(TAG, "string:" + responseData.toString());
            SDKLog.e(TAG, "Get vocabulary count parse error:" + e);
            BuglyManager.requestFailedException(url + paramsToGetString(),
                    responseData.toString(), statusCode);
            getVocabularyCountData = null;
        }
        return getVocabularyCountData;
    }

}
