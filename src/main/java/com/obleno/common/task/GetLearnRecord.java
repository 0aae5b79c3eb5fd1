/*
 * Requests the user's learning records and parses the JSON array into a list of
 * GetLearnRecordData. There are two setParams overloads: one adds a start time, an end time and a
 * descending flag, and the other sends only the count. Both take the token and client serial
 * number from the caller rather than from setting, and both add token, clientSn, brandId and num.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.GetLearnRecordData;

import java.lang.reflect.Type;
import java.util.List;

public class GetLearnRecord extends HttpConnectTask {
	private final String TAG = getClass().getSimpleName();
	public GetLearnRecord(Context context) {
		super(context);
		setUrl(setting.getApiHost() + "aftersession/2/getLearnRecord");
	}

	public void setParams(String token, String clientSn, long beginDate, long endDate, int inquire) {
		addParams("token", token);
		addParams("clientSn", clientSn);
		addParams("brandId", setting.getBrandId());
		// Times are sent as the decimal text of the given long values, and isDesc is the literal
		// "1".
		addParams("startTime", String.valueOf(beginDate));
		addParams("endTime", String.valueOf(endDate));
		addParams("isDesc", "1");
		addParams("num", String.valueOf(inquire));
	}

	public void setParams(String token, String clientSn, int inquire) {
		addParams("token", token);
		addParams("clientSn", clientSn);
		addParams("brandId", setting.getBrandId());
		addParams("num", String.valueOf(inquire));
	}

	@Override
	public Object dataHandler(Object string) {
		// A null response returns null before toString is called on it.
		if (string == null) {
			return null;
		}
		List<GetLearnRecordData> listData = null;
		try {
			Gson g = new Gson();
			Type type = new TypeToken<List<GetLearnRecordData>>() {
			}.getType();
			// listData stays null when Gson throws, so a parse failure returns null just as a null
			// response does. Unlike most tasks here, failures are only logged, not reported.
			listData = g.fromJson(string.toString(), type);
		} catch (Exception e) {
			SDKLog.e(TAG, "Get attend list date parser error:" + e);
		}
		return listData;
	}
}
