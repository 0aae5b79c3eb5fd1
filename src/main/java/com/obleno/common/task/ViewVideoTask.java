/*
 * Requests viewing data for a session's recorded video, identified by session, material, file
 * number and video brand, and parses the reply into ViewVideoData. The client number and token are
 * read from the stored user info, so setParams needs a logged-in user. A parse failure is reported
 * with the URL, query and status code, logged, and returns null.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.ViewVideoData;

public class ViewVideoTask extends HttpConnectTask {

	private ViewVideoData viewVideoData;
	private final String TAG = "GetEvaluationListTask";

	public ViewVideoTask(Context context) {
        super(context);
        setUrl(setting.getApiHost()+"session/1/viewvideo");
    }
	
	public void setParams(String sessionSn, String materialSn, int fileSn, String videoBrand){
		super.addParams("videoBrand", videoBrand);
		super.addParams("clientSn", setting.getUserInfo().getClientSn());
		super.addParams("sessionSn", sessionSn);
		super.addParams("materialSn", materialSn);
		// fileSn is the only numeric field and is sent as a decimal string; for example, 12
		// becomes "12".
		super.addParams("fileSn", Integer.toString(fileSn));
		super.addParams("token", setting.getUserInfo().getToken());
		super.addParams("brandId", setting.getBrandId());
	}

	@Override
	public Object dataHandler(Object object) {
		try {
			Gson gson = new Gson();
			viewVideoData = gson.fromJson(object.toString(), ViewVideoData.class);

			return viewVideoData;
		} catch (Exception e) {
			BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);

			SDKLog.e(TAG, "View video parse error:"+e);
		}
		return null;
	}

}
