/*
 * Logs a client into a class meeting room by posting class details to a login endpoint, then
 * parses the reply into TutorMeetLoginData. The target host is not fixed: setParams builds the URL
 * from WEB_AUTH_HOST in the init data. TutorMeetInitTask must therefore have run and succeeded
 * first, and setParams must be called before the request is sent.
 */
package com.obleno.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.EnterData;
import com.obleno.common.data.TutorMeetInitData;
import com.obleno.common.data.TutorMeetLoginData;

public class TutorMeetLoginTask extends HttpConnectTask {

	public String TAG = "TutorMeetLoginTask";
	
	public TutorMeetLoginTask(Context context) {
		super(context);
		setMethod(METHOD_POST);
	}
	
	public void setParams(EnterData enterData, TutorMeetInitData tutorMeetInitData){
		// A null tutorMeetInitData or null class info makes setParams itself throw a
		// NullPointerException.
		setUrl("http://"+tutorMeetInitData.WEB_AUTH_HOST+"/tutormeetweb/login.do");
		super.addParams("action", "tutormeetLogin");
		super.addParams("session_sn", enterData.getClassInfo().getSessionSn());
		super.addParams("user_sn", enterData.getClassInfo().getClientSn());
		super.addParams("session_room_id", enterData.getClassInfo().getSessionRoomId());
		super.addParams("session_room_rand_str", enterData.getClassInfo().getRandStr());
		super.addParams("class_type", enterData.getClassInfo().getClassType());
		super.addParams("comp_status", enterData.getClassInfo().getCompStatus());
		// user_comp_status is sent only when it is non-empty, so both null and "" leave it out of
		// the request.
		if (!TextUtils.isEmpty(enterData.getClassInfo().getUserCompStatus())) {
			super.addParams("user_comp_status", enterData.getClassInfo().getUserCompStatus());
		}
	}
	
	@Override
	public Object dataHandler(Object object) {
		TutorMeetLoginData tutorMeetLoginData = null;
		try {
			Gson gson = new Gson();
			tutorMeetLoginData = gson.fromJson(object.toString(), TutorMeetLoginData.class);
		} catch (Exception e) {
			BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
			SDKLog.e("Enter", "Enter parser error:"+e);
		}
		return tutorMeetLoginData;
	}
}
