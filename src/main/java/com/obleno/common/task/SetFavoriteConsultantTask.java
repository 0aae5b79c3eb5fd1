/*
 * Adds a consultant to, or removes one from, the signed-in client's favourites, and parses the
 * reply into SetFavoriteConsultantData. The client number and token come from the stored user
 * info, so setParams needs a logged-in user.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.SetFavoriteConsultantData;

public class SetFavoriteConsultantTask extends HttpConnectTask {

	private SetFavoriteConsultantData setFavoriteConsultantData;

	/**
	 * Action codes sent as the "action" parameter: 0 removes and 1 adds. Integer.toString sends
	 * them as "0" or "1".
	 */
	public static final int ACTION_REMOVE_FAVORITE = 0;
	public static final int ACTION_ADD_FAVORITE = 1;
	private final String TAG ="SetFavoriteConsultantTask";
	public SetFavoriteConsultantTask(Context context) {
		super(context);
		setUrl(setting.getApiHost()+"consultant/1/setFavoriteConsultant");
	}
	
	public void setParams(String consultantSn, int action){
		super.addParams("clientSn", setting.getUserInfo().getClientSn());
		super.addParams("consultantSn", consultantSn);
		super.addParams("action", Integer.toString(action));
		super.addParams("brandId", setting.getBrandId());
		super.addParams("token", setting.getUserInfo().getToken());
		super.addParams("lang", setting.getLang());
	}
	
	@Override
	public Object dataHandler(Object object) {
		// A null reply makes object.toString() throw inside the try, so control reaches the catch
		// and the method returns null.
		try {
			Gson gson = new Gson();
			setFavoriteConsultantData = gson.fromJson(object.toString(), SetFavoriteConsultantData.class);

			return setFavoriteConsultantData;
		} catch (Exception e) {
			SDKLog.e(TAG, "Set favorite consultant parser error:"+e);
		}
		return null;
	}

}
