/*
 * Requests the session plan for one client between a begin and an end time, and parses the reply
 * into a list of SessionInfoData. The caller picks one of two setParams overloads before the
 * request runs. dataHandler returns null when no reply arrives or the JSON cannot be read. On a
 * parse failure it first reports the URL, query and status code.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.SessionInfoData;

import java.util.List;

public class SessionGetPlanTask extends HttpConnectTask {

	private final String TAG="SessionGetPlanTask";
	
	public SessionGetPlanTask(Context context) {
		super(context);
		setUrl(setting.getApiHost()+"session/1/getplan");
	}

	public void setParams(String clientSn, long beginTime, long endTime, String token){
		super.addParams("clientSn", clientSn);
		super.addParams("beginTime", String.valueOf(beginTime));
		super.addParams("endTime", String.valueOf(endTime));
		super.addParams("brandId",setting.getBrandId());
		super.addParams("token", token);
		super.addParams("lang", setting.getLang());
	}
	/**
	 * Adds ordering and a count on top of the basic parameters. Both are sent as decimal strings,
	 * so isDesc 1 and num 20 become "1" and "20".
	 */
	public void setParams(String clientSn, long beginTime, long endTime, String token, int isDesc, int num){
		setParams(clientSn, beginTime, endTime, token);
		super.addParams("isDesc", String.valueOf(isDesc));
		super.addParams("num", String.valueOf(num));
	}

	@Override
	public Object dataHandler(Object object) {
		List<SessionInfoData> list = null;
		if (object!=null){
			try {
				Gson gson = new Gson();
				list = gson.fromJson(object.toString(), new TypeToken<List<SessionInfoData>>() {}.getType());
			} catch (Exception e) {
				BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
				SDKLog.e(TAG, "Get attend list date parser error:"+e);
			}
		}
		return list;
	}
}
