/*
 * Reports a failed or unfinished device audio check. It tells the server the overall status and
 * why the headset and microphone tests did not pass, along with the app version and a fixed OS
 * name. The reply is parsed into TestErrReasonData. Any parse error is logged and gives null, and
 * no failure report is sent.
 */
package com.obleno.common.task;

import android.content.Context;

import com.google.gson.Gson;
import com.renronex.connect.HttpConnectTask;
import com.renronex.utils.SDKLog;
import com.obleno.common.data.TestErrReasonData;

public class TestErrReasonTask extends HttpConnectTask {
	
	private TestErrReasonData testErrReasonData;

	/**
	 * Status codes for testStatus. The headset and mic reason codes below share the same numbers,
	 * so a value of 2 means no sound for either device.
	 */
	public static final int TEST_STATUS_NOT_FINISHED = 4;
	public static final int TEST_STATUS_FAILED = 2;
	public static final int HEADSET_REASON_NOT_FINISHED = 1;
	public static final int HEADSET_REASON_NO_SOUND = 2;
	public static final int MIC_REASON_NOT_FINISHED = 1;
	public static final int MIC_REASON_NO_SOUND = 2;
	private final String TAG = "TestErrReasonTask";
	public TestErrReasonTask(Context context) {
		super(context);
		setUrl(setting.getApiHost()+"envTest/1/testErrReason");
	}
	/**
	 * @param testStatus
	 *            one of the TEST_STATUS_* constants
	 * @param headsetReason
	 *            one of the HEADSET_REASON_* constants
	 * @param micReason
	 *            one of the MIC_REASON_* constants
	 */
	public void setParams(int testStatus, int headsetReason, int micReason, String appVersion) {
		super.addParams("clientSn", setting.getUserInfo().getClientSn());
		super.addParams("brandId", setting.getBrandId());
		// Codes are sent as decimal strings; for example, TEST_STATUS_FAILED goes out as "2".
		super.addParams("testStatus", Integer.toString(testStatus));
		super.addParams("headsetReason", Integer.toString(headsetReason));
		super.addParams("micReason", Integer.toString(micReason));
		super.addParams("os", "Android");
		super.addParams("mobileVersion", appVersion);
		super.addParams("token", setting.getUserInfo().getToken());
	}
	
	@Override
	public Object dataHandler(Object object) {
		try {
			Gson gson = new Gson();
			testErrReasonData = gson.fromJson(object.toString(), TestErrReasonData.class);

			return testErrReasonData;
		} catch (Exception e) {
			SDKLog.e(TAG, "Test err reason parser error:"+e);
		}
		return null;
	}

}
