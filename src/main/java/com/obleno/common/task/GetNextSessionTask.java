/*
 * Fetches the user's next session and parses the JSON array in the response into NextSessionData
 * objects. setParams reads the client serial number, brand ID and token from setting. dataHandler
 * returns null for a null response or a parse error.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.NextSessionData;

import java.util.ArrayList;
import java.util.List;

public class GetNextSessionTask extends HttpConnectTask {
	private final String TAG = getClass().getSimpleName();
	private ArrayList<NextSessionData> nextSessionDataList;

	public GetNextSessionTask(Context context) {
		super(context);
		setUrl(setting.getApiHost() + "session/1/getnextsession");
	}

	public void setParams() {
		addParams("clientSn", setting.getUserInfo().getClientSn());
		addParams("brandId", setting.getBrandId());
		addParams("token", setting.getUserInfo().getToken());
	}

	@Override
	public Object dataHandler(Object object) {
		if (object == null) {
			return null;
		}
		try {
			Gson g = new Gson();
			// Gson builds an ArrayList for a List type, so the result fits the ArrayList field.
			this.nextSessionDataList = g.fromJson(object.toString(), new TypeToken<List<NextSessionData>>() {
			}.getType());
			return this.nextSessionDataList;
		} catch (Exception e) {
			SDKLog.e(TAG, "Get next session parser error:" + e);
		}
		return null;
	}
}
