/*
 * Removes entries from the vocabulary list by calling vocabulary/2/delete on the getApiHost base
 * with the user's clientSn, brandId and token, parsing the reply into DeleteVocabularyData with
 * Gson and keeping it in a field.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.DeleteVocabularyData;

import java.util.ArrayList;

import org.json.JSONArray;

/***
 删除生词
 ***/

public class DeleteVocabularyTask extends HttpConnectTask {
    private final String TAG = "DeleteVocabularyTask";
    private DeleteVocabularyData deleteVocabularyData;

    public DeleteVocabularyTask(Context context) {
        super(context);
        setUrl(setting.getApiHost() + "vocabulary/2/delete");
    }

    public void setParams(ArrayList<String> snList) {
        JSONArray jsonArrSnList = new JSONArray();

        // The serials go out as one JSON array string under the key words: two entries 12 and 15
        // become ["12","15"], and an empty list gives [].
        for (String sn : snList) jsonArrSnList.put(sn);

        addParams("clientSn", setting.getUserInfo().getClientSn());
        addParams("words", jsonArrSnList.toString());
        addParams("brandId", setting.getBrandId());
        addParams("token", setting.getUserInfo().getToken());
    }

    @Override
    public Object dataHandler(Object response) {
        try {
            Gson gson = new Gson();
            deleteVocabularyData = gson.fromJson(response.toString(), DeleteVocabularyData.class);

            return deleteVocabularyData;
        } catch (Exception e) {
            SDKLog.e(TAG, "string:" + response.toString());
            SDKLog.e(TAG, "Delete vocabulary parse error:" + e);
            // On a parse failure the body is logged, the URL, body and status code are reported
            // through BuglyManager, and null is returned.
            BuglyManager.requestFailedException(url + paramsToGetString(), response.toString(), statusCode);
            return null;
        }
    }
}
