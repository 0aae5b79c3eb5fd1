/*
 * Requests the server time with only the user's token, and parses the JSON object reply into
 * TimeData.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.TimeData;

public class GetTimeTask extends HttpConnectTask {
	private final String TAG = getClass().getSimpleName();
	TutorSetting setting;
	/**
	 * Holds the last parsed reply. A parse that throws leaves it unchanged.
	 */
	private TimeData timeData;
	public GetTimeTask(Context context) {
		super(context);
		setting = TutorSetting.getInstance(context);
		setUrl(setting.getApiHost() + "session/1/getTime");
	}
	public void setParams() {
		addParams("token", setting.getUserInfo().getToken());
	}
	@Override
	public Object dataHandler(Object responseData) {
		TimeData result = null;
		try {
			// A null reply and a parse error both yield null, and the error is only logged.
			if(responseData != null){
				Gson gson = new Gson();
				timeData = gson.fromJson(responseData.toString(), TimeData.class);
				result = timeData;
			}
		} catch (Exception e) {
			SDKLog.e(TAG, "Get time parser error:" + e);
		}
		return result;
	}
}
