/*
 * Loads the user's vocabulary bank, filtered by a type code, and parses the JSON array reply into
 * an ArrayList of VocabularyData. A failed parse is logged, reported and gives null.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.VocabularyData;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetVocabularyBankTask extends HttpConnectTask {

    private final String TAG = "GetVocabularyBankTask";
    private ArrayList<VocabularyData> vocabularyDatas;

    /**
     * Values for the type argument of setParams, sent as their decimal text.
     */
    public static final int ALL_VOCABULARY = 0;
    public static final int LAST_CLASS = 1;
    public static final int LAST_ADDED = 2;

    public GetVocabularyBankTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "vocabulary/2/getBank");
    }

    public void setParams(int wordCount, int pageIndex, int type) {
        addParams("clientSn", setting.getUserInfo().getClientSn());
        // wordCount only decides whether pageIndex is sent and is not itself a parameter. For
        // example, setParams(0, 3, LAST_CLASS) sends type=1 with no pageIndex.
        if (wordCount > 0) {
            addParams("pageIndex", Integer.toString(pageIndex));
        }
        addParams("type", Integer.toString(type));
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());
        addParams("lang", setting.getLang());
    }

    @Override
    public Object dataHandler(Object responseData) {
        try {
            {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<VocabularyData>>() {
                }.getType();
                // The list is kept in vocabularyDatas, so the field holds the last parsed reply.
                vocabularyDatas = gson.fromJson(responseData.toString(), type);
            }
        } catch (Exception e) {
            // On failure the raw reply and the error are logged and the request is reported to
            // BuglyManager. Both the field and the result become null.
            SDKLog.e(TAG, "string:" + responseData.toString());
            SDKLog.e(TAG, "Get vocabulary bank parse error:" + e);
            BuglyManager.requestFailedException(url + paramsToGetString(),
                    responseData.toString(), statusCode);
            vocabularyDatas = null;
        }
        return vocabularyDatas;
    }

}
