/*
 * Requests video records between two dates and parses the reply into SessionHistoryData. setParams
 * always asks for page 1 with a record count of 500. It adds the client serial, brand, token and
 * language from the inherited setting.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.SessionHistoryData;

public class GetVideoRecordTask extends HttpConnectTask {

	private final String TAG = "GetVideoRecordTask";
	private  SessionHistoryData  sessionHistoryData;
	/**
	 * Defaults to false; callers set and read it through the accessors below.
	 */
	private boolean isPartialCached = false;
	public GetVideoRecordTask(Context context) {
		super(context);
		setUrl(setting.getApiHost() + "session/2/getVideoRecords");
	}

	public void setParams(long startDate, long endDate) {
		if (isPartialCached)
		{
		}
		addParams("clientSn", setting.getUserInfo().getClientSn());
		addParams("brandId", setting.getBrandId());
		addParams("startDate",Long.toString(startDate));
		addParams("endDate",Long.toString(endDate));
		addParams("token",setting.getUserInfo().getToken());
		addParams("page",1);
		addParams("recordCount",500);
		addParams("lang",setting.getLang());
	}

	public boolean isPartialCached() {
		return isPartialCached;
	}

	public void setPartialCached(boolean isPartialCached) {
		this.isPartialCached = isPartialCached;
	}

	@Override
	public Object dataHandler(Object responseData) {
		try {
			{
				Gson gson = new Gson();
				// The parsed object is kept in sessionHistoryData, so the field holds the last
				// reply.
				sessionHistoryData = gson.fromJson(responseData.toString(), SessionHistoryData.class);
			}
		} catch (Exception e) {
			// On a parse failure, the request URL with its query string, the raw reply and the
			// status code go to BuglyManager. The field is then cleared and null is returned.
			BuglyManager.requestFailedException(url + paramsToGetString(),
					responseData.toString(),statusCode);
			SDKLog.e(TAG, "Get video record parse error:" + e);
			sessionHistoryData = null;
		}
		return sessionHistoryData;
	}

}
