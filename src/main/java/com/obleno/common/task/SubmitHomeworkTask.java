/*
 * Submits a client's answers for one homework item and parses the reply into SubmitHomeworkData.
 * The client number and token are read from the stored user info when setParams runs, so a user
 * must be logged in first. A parse failure logs the raw reply and the error, reports the request,
 * and returns null.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.SubmitHomeworkData;

public class SubmitHomeworkTask extends HttpConnectTask {

	private SubmitHomeworkData submitHomeworkData;
	private final String TAG = "GetHomeworkTask";
	public SubmitHomeworkTask(Context context) {
		super(context);
		setUrl(setting.getApiHost()+"aftersession/1/SubmitHomeworks");
	}
	
	public void setParams(String HomeworkSn, String Questions){
		super.addParams("clientSn", setting.getUserInfo().getClientSn());
		super.addParams("brandId",setting.getBrandId());
		super.addParams("token", setting.getUserInfo().getToken());
		super.addParams("HomeworkSn",HomeworkSn);
		// Questions is passed through exactly as given, so the caller is responsible for any
		// encoding of the answers.
		super.addParams("Questions", Questions);
	}

	@Override
	public Object dataHandler(Object object) {
		try {
			Gson mGson = new Gson();
			submitHomeworkData = mGson.fromJson(object.toString(), SubmitHomeworkData.class);

			return submitHomeworkData;
		} catch (Exception e) {
			SDKLog.e(TAG, "string:" + object.toString());
			SDKLog.e(TAG, "Submit homework parse error:"+e);
			BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
		}
		return null;
	}

}
