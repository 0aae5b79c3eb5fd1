/*
 * Asks for the playback address of one session by its serial number. It returns the parsed
 * VideoUrData only when that carries an external video URL.
 */
package com.obleno.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.VideoUrData;

public class GetVideoUrlTask extends HttpConnectTask {

	private final String TAG = "GetVideoUrlTask";
	public GetVideoUrlTask(Context context) {
		super(context);
		setUrl(setting.getApiHost() + "aftersession/1/getVideoUrl");
	}

	public void setParams(String sessionSn) {
		addParams("clientSn", setting.getUserInfo().getClientSn());
		addParams("sessionSn", sessionSn);
		addParams("brandId", setting.getBrandId());
		addParams("token",setting.getUserInfo().getToken());
		addParams("lang",setting.getLang());
	}

	@Override
	public Object dataHandler(Object responseData) {
		VideoUrData videoUrlData = null;
		try {
				Gson gson = new Gson();
				videoUrlData = gson.fromJson(responseData.toString(), VideoUrData.class);
				// A reply that parses to null, or whose external URL is null or empty, yields
				// null. So a non-null result always has a non-empty external URL.
				if (videoUrlData == null || TextUtils.isEmpty(videoUrlData.getExternalVideoUrl())) {
					videoUrlData = null;
				}
		} catch (Exception e) {
			// A parse failure is logged and reported with the URL, reply and status code, and null
			// is returned.
			SDKLog.e(TAG, "Get video url parse error:" + e);
			BuglyManager.requestFailedException(url + paramsToGetString(),
					responseData.toString(),statusCode);
		}
		return videoUrlData;
	}
}
