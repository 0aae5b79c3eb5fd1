/*
 * Posts the app version, name and host to a fixed system configuration endpoint. It parses the
 * reply, whose nested objects may arrive as quoted JSON strings, into PostSystemConfigureData.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.PostSystemConfigureData;

import org.json.JSONException;

public class PostSystemConfigureTask extends HttpConnectTask {
	public static final String TAG = PostSystemConfigureTask.class.getName();
	public PostSystemConfigureTask(Context context) {
		super(context);
		setUrl("https://open.tutorplatform.example/api/System/Configure");
		setMethod(METHOD_POST);
	}

	public void setParams(String appVersion, String appName, String deviceType, String tutormeetHost) {
		try {
			jsonObject.put("Version", appVersion);
			jsonObject.put("AppName", appName);
			// Platform, device type and language are fixed values in the body.
			jsonObject.put("Platform", "android");
			jsonObject.put("DeviceType", "pad");
			jsonObject.put("Language", "zh-cn");
			jsonObject.put("TutormeetHost", tutormeetHost);
		} catch (JSONException e) {
		}
	}

	@Override
	protected void setToken() {
	}

	@Override
	public Object dataHandler(Object responseData) {
		PostSystemConfigureData httpresult = new PostSystemConfigureData();
		SDKLog.d(TAG,"responseData data: "+responseData.toString());
		try {
			// Three replacements turn embedded JSON strings into objects: {"D":"{\"a\":1}"}
			// becomes {"D":"{"a":1}"}, then {"D":{"a":1}"}, then {"D":{"a":1}}.
			String data1 = responseData.toString().replace("\\\"", "\"");
			String data2 = data1.toString().replace("\"{", "{");
			String data3 = data2.toString().replace("}\"", "}");
			Gson gson = new Gson();
            httpresult = gson.fromJson(data3, PostSystemConfigureData.class);
		} catch (Exception e) {
			// On failure the result is null, and the report also carries the stored device id.
			httpresult = null;
            BuglyManager.requestFailedException(url + paramsToGetString(),
                    setting.getDeviceId(),responseData.toString(),statusCode);
			SDKLog.e(TAG, "LoginTask parser error:" + e);
		}
		return httpresult;
	}

}
