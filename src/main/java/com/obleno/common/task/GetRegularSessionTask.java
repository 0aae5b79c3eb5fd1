/*
 * Fetches regular sessions for a client around a base date and session type, and parses the
 * response into a list of RegularSession. setParams takes the client serial number, token and base
 * date from the caller, and the language and brand ID from setting.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.RegularSession;

import java.util.List;

public class GetRegularSessionTask extends HttpConnectTask {
	private final String TAG = getClass().getSimpleName();
	private List<RegularSession> regularSession;

	public GetRegularSessionTask(Context context) {
		super(context);
		setUrl(setting.getApiHost() + "contract/1/getRegularSession");
	}

	public void setParams(String clientSn, String token, String baseDate, int sessionType) {
		addParams("clientSn", clientSn);
		addParams("brandId", setting.getBrandId());
		addParams("token", token);
		addParams("lang", setting.getLang());
		// sessionType goes in as an int, while baseDate is sent as the caller's string unchanged.
		addParams("sessionType", sessionType);
		addParams("baseDate", baseDate);
	}

	@Override
	public Object dataHandler(Object object) {
		try {
			// For a null response nothing is parsed and the field is returned as it stands. That
			// is null on first use, or the previous result if the instance is reused.
			if (object != null) {
				Gson g = new Gson();
				this.regularSession = g.fromJson(object.toString(), new TypeToken<List<RegularSession>>() {
				}.getType());
			}
			return this.regularSession;
		} catch (Exception e) {
			BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);
			SDKLog.e(TAG, "Get attend list date parser error:" + e);
		}
		return null;
	}
}
