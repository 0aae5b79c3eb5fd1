/*
 * Reports a passed device audio check with the measured headset and microphone volumes, the app
 * version and a fixed OS name, then parses the reply into TestPassData. The client number and
 * token come from the stored user info. On a parse error it logs, reports the request with its
 * status code, and returns null.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.TestPassData;

public class TestPassTask extends HttpConnectTask {
	
	private TestPassData testPassData;

	private final String TAG = "TestPassTask";

	public TestPassTask(Context context) {
		super(context);
		setUrl(setting.getApiHost()+"envTest/1/testPass");
	}
	
	public void setParams(int headsetVol, int micVol, String appVersion){
		super.addParams("clientSn", setting.getUserInfo().getClientSn());
		super.addParams("brandId", setting.getBrandId());
		// Volumes are sent as decimal strings, so 75 becomes "75".
		super.addParams("headsetVol", Integer.toString(headsetVol));
		super.addParams("micVol", Integer.toString(micVol));
		super.addParams("os", "Android");
		super.addParams("mobileVersion", appVersion);
		super.addParams("token", setting.getUserInfo().getToken());
	}
	
	@Override
	public Object dataHandler(Object object) {
		try {
			Gson gson = new Gson();
			testPassData = gson.fromJson(object.toString(), TestPassData.class);

			return testPassData;
		} catch (Exception e) {
			SDKLog.e(TAG, "Test pass parser error:"+e);
			BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
		}
		return null;
	}

}
