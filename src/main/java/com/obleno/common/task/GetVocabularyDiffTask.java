/*
 * Requests the vocabulary changes between two times for the current user and parses the reply into
 * GetVocabularyDiffListData. setParams sends the range along with the client serial, brand and
 * token. dataHandler keeps and returns the parsed object, or returns null after logging and
 * reporting a failure.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.GetVocabularyDiffListData;

public class GetVocabularyDiffTask extends HttpConnectTask {

    private final String TAG = "GetVocabularyDiffTask";
    private GetVocabularyDiffListData getVocabularyDiffListData;

    /**
     * Type codes 0, 1 and 2, the same as in GetVocabularyBankTask. setParams here takes no type
     * argument.
     */
    public static final int ALL_VOCABULARY = 0;
    public static final int LAST_CLASS = 1;
    public static final int LAST_ADDED = 2;

    public GetVocabularyDiffTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "vocabulary/1/getdiff");
    }

    public void setParams(long beginTime, long endTime) {
        addParams("clientSn", setting.getUserInfo().getClientSn());
        // Both bounds are sent as the decimal text of the long values exactly as given, with no
        // unit conversion.
        addParams("beginTime", Long.toString(beginTime));
        addParams("endTime", Long.toString(endTime));
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());
    }

    @Override
    public Object dataHandler(Object responseData) {
        try {
            {
                Gson gson = new Gson();
                getVocabularyDiffListData = gson.fromJson(responseData
                        .toString(), GetVocabularyDiffListData.class);
            }
        } catch (Exception e) {
            // Errors set the field to null, so the returned value never carries an earlier reply
            // after a failed parse.
            SDKLog.e(TAG, "string:" + responseData.toString());
            SDKLog.e(TAG, "Get vocabulary diff parse error:" + e);
            BuglyManager.requestFailedException(url + paramsToGetString(),
                    responseData.toString(), statusCode);
            getVocabularyDiffListData = null;
        }
        return getVocabularyDiffListData;
    }

}
