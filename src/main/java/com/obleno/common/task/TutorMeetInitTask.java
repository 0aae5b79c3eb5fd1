/*
 * Downloads a config text file from the meeting host with a GET request and parses it as JSON into
 * TutorMeetInitData. The login task needs that data for its auth host.
 */
package com.obleno.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.TutorMeetInitData;

public class TutorMeetInitTask extends HttpConnectTask {

	public String TAG = "TutorMeetLoginTask";
	
	public TutorMeetInitTask(Context context) {
		super(context);
		// If no meeting host is stored yet, a default is saved into settings before the URL is
		// built, so later readers of that setting also see it.
		if (TextUtils.isEmpty(setting.getTutormeetHost())) setting.setTutormeetHost("http://cn.meeting-host.example");
		setUrl(setting.getTutormeetHost()+"/tutormeet/config/tutormeet_init.txt");
		setMethod(METHOD_GET);
	}
	
	@Override
	public Object dataHandler(Object object) {
		TutorMeetInitData tutorMeetInitData = null;
		try {
			Gson gson = new Gson();
			tutorMeetInitData = gson.fromJson(object.toString(), TutorMeetInitData.class);
		} catch (Exception e) {
			BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
			SDKLog.e("Enter", "Enter parser error:"+e);
		}
		return tutorMeetInitData;
	}
}
