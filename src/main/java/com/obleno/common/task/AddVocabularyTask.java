/*
 * Adds words to the vocabulary list by calling vocabulary/1/add on the getApiHost base. setParams
 * packs the words into one JSON array string and adds it with clientSn, brandId and token from the
 * shared setting; dataHandler parses the reply into AddVocabularyData with Gson and also keeps it
 * in a field.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.AddVocabularyData;

import java.util.ArrayList;

import org.json.JSONArray;

/***
 添加生词
 ***/




public class AddVocabularyTask extends HttpConnectTask {
    private final String TAG = "AddVocabularyTask";
    private AddVocabularyData addVocabularyData;

    public AddVocabularyTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "vocabulary/1/add");
    }

    public void setParams(ArrayList<String> vocabulary) {
        JSONArray jsonArrVocabulary = new JSONArray();
        // All words travel as one string parameter: for the list apple, pear the value is
        // ["apple","pear"] in JSON text, and an empty list gives [].
        for (String word : vocabulary) jsonArrVocabulary.put(word);

        addParams("clientSn", setting.getUserInfo().getClientSn());
        addParams("words", jsonArrVocabulary.toString());
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());
    }

    @Override
    public Object dataHandler(Object response) {
        try {
            Gson gson = new Gson();
            addVocabularyData = gson.fromJson(response.toString(), AddVocabularyData.class);

            return addVocabularyData;
        } catch (Exception e) {
            SDKLog.e(TAG, "string:" + response.toString());
            SDKLog.e(TAG, "Add vocabulary parse error:" + e);
            // On a parse failure the raw body is logged, then the URL with its parameters, the
            // body and the status code are reported through BuglyManager before null is returned.
            BuglyManager.requestFailedException(url + paramsToGetString(), response.toString(), statusCode);
            return null;
        }
    }
}
