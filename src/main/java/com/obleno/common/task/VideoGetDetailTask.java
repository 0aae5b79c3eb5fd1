/*
 * Looks up details for a video by file name and parses the reply into VideoDetailData. Unlike most
 * tasks here, it sends no token and works without a logged-in user. On a parse error it reports
 * the request, logs the raw reply and the error, and returns null.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.VideoDetailData;

public class VideoGetDetailTask extends HttpConnectTask {

	private VideoDetailData videoDetialData;
	private final String TAG = "VideoGetDetailTask";

	public VideoGetDetailTask(Context context) {
        super(context);
        setUrl(setting.getApiHost()+"freesession/1/getDetail");
    }
	
	public void setParams(String fileName){
		super.addParams("fileName", fileName);
		// With no stored user, clientSn is still sent as an empty string, so the request always
		// carries the same set of fields.
		if (setting.getUserInfo()!=null) {
			super.addParams("clientSn", setting.getUserInfo().getClientSn());
		}else {
			super.addParams("clientSn", "");
		}
		super.addParams("brandId",setting.getBrandId());
		super.addParams("deviceId",setting.getDeviceId());
		super.addParams("lang", setting.getLang());
	}

	@Override
	public Object dataHandler(Object object) {
		try {
			Gson gson = new Gson();
			videoDetialData = gson.fromJson(object.toString(), VideoDetailData.class);

			return videoDetialData;
		} catch (Exception e) {
			BuglyManager.requestFailedException(url + paramsToGetString(), object.toString(), statusCode);

			SDKLog.e(TAG, "string:" + object.toString());
			SDKLog.e(TAG, "View video parse error:"+e);
		}
		return null;
	}

}
