/*
 * Submits a rating for a finished session, together with a suggestion, a compliment and whether
 * the client wants to be contacted. The reply's content is never read: dataHandler returns a fresh
 * FeedbackData whenever it runs, so callers learn only that the request completed.
 */
package com.obleno.common.task;

import android.content.Context;

import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.FeedbackData;

public class  SetRatingTask extends HttpConnectTask {

	FeedbackData feedbackData;
	final String TAG = "SetRatingTask";
	public SetRatingTask(Context context) {
		super(context);
		setUrl(setting.getApiHost()+"/aftersession/1/setRating");
	}
	
	public void setParams(String sessionSn, String rating, String suggestion, String compliment, boolean isContactClient){
		super.addParams("clientSn", setting.getUserInfo().getClientSn());
		super.addParams("brandId", setting.getBrandId());
		super.addParams("token", setting.getUserInfo().getToken());
		super.addParams("sessionSn", sessionSn);
		super.addParams("rating", rating);
		super.addParams("suggestion", suggestion);
		super.addParams("compliment", compliment);
		// The boolean is sent as the string "true" or "false".
		super.addParams("isContactClient", isContactClient+"");
	}
	
	@Override
	public Object dataHandler(Object object) {
		try {			
			feedbackData=new FeedbackData();
			return feedbackData;
		} catch (Exception e) {
			SDKLog.e(TAG, "Set feedback parser error:"+e);
		}
		return null;
	}

}
