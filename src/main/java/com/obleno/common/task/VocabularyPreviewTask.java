/*
 * Fetches a vocabulary preview for one material, with a word count chosen by the caller, and
 * parses the reply into a list of VocabularyData. The client number and token come from the stored
 * user info when setParams runs. Parse errors are logged and reported with the request and status
 * code, and the method then returns null.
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

public class VocabularyPreviewTask extends HttpConnectTask {

	private ArrayList<VocabularyData> vocabularyDatas;
	private final String TAG = "VocabularyPreviewTask";
	public VocabularyPreviewTask(Context context) {
		
		super(context);
		setUrl(setting.getApiHost()+"vocabulary/1/preview");
	}
	
	public void setParams(String materialSn, String wordCount){
		super.addParams("clientSn", setting.getUserInfo().getClientSn());
		super.addParams("materialSn", materialSn);
		super.addParams("brandId",setting.getBrandId());
		// wordCount is already a string and is passed through unchanged, so the caller decides how
		// the number is formatted.
		super.addParams("wordCount", wordCount);		
		super.addParams("token", setting.getUserInfo().getToken());
		super.addParams("lang", setting.getLang());
	}

	@Override
	public Object dataHandler(Object object) {
		try {
			Gson gson = new Gson();
			// The TypeToken keeps the element type at runtime, so the list holds VocabularyData
			// objects rather than generic maps.
			Type listType = new TypeToken<ArrayList<VocabularyData>>() {}.getType();
			vocabularyDatas = gson.fromJson(object.toString(), listType);
			return vocabularyDatas;

		} catch (Exception e) {
			SDKLog.e(TAG, "Vocabulary preview parse error:"+e);
			BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
		}
		return null;
	}

}
