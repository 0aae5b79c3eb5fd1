/*
 * Requests recommended lobby sessions and parses the JSON array into SubscribeClassInfoData
 * objects. setParams takes the token and client serial number from the caller, adds the brand ID
 * from setting and sends the count as num.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.SubscribeClassInfoData;

import java.util.List;

public class GetRecommendLobbySessionListTask extends HttpConnectTask {
	private final String TAG = getClass().getSimpleName();

	public GetRecommendLobbySessionListTask(Context context) {
		super(context);
		setUrl(setting.getApiHost() + "session/1/getRecommendLobbySessionList");
	}

	public void setParams(String token, String clientSn, int inquire) {
		addParams("token", token);
		addParams("clientSn", clientSn);
		addParams("brandId", setting.getBrandId());
		addParams("num", String.valueOf(inquire));
	}

	@Override
	public Object dataHandler(Object string) {
		// Null input returns null at once, and a parse error is logged and also returns null.
		if (string == null) {
			return null;
		}
		List<SubscribeClassInfoData> subscribeClassInfoData = null;
		try {
			Gson g = new Gson();
			subscribeClassInfoData = g.fromJson(string.toString(), new TypeToken<List<SubscribeClassInfoData>>() {
			}.getType());
			return subscribeClassInfoData;
		} catch (Exception e) {
			SDKLog.e(TAG, "Get attend list date parser error:" + e);
		}
		return null;
	}
}
