/*
 * Obtains a device id from the server. requestDeviceId looks for a known id, then either refreshes
 * it through touchId or asks for a new one through newId. Each of those sets the URL and
 * parameters and starts the request. dataHandler reads deviceId from the JSON reply and stores it
 * in setting and in a file named per API host.
 */
package com.obleno.common.task;

import android.content.Context;
import android.util.Log;

import com.mobtrack.data.DeviceData;
import com.renronex.connect.HttpConnectTask;
import com.renronex.manager.BuglyManager;
import com.renronex.utils.DeviceUtils;
import com.renronex.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InitMobileApi extends HttpConnectTask {
	String TAG = "InitMobileApi";

	FileUtils fileUtils;
	String fileName = "device";
	String deviceId = "";
	public InitMobileApi(Context context) {
		super(context);
		fileUtils = new FileUtils(context);
	}

	public void requestDeviceId() {
		// The API host's hash is appended to the file name, so each host keeps its own id file:
		// the name is device followed by the hash digits.
		fileName += setting.getApiHost().hashCode();
		Log.d(TAG, "fileName=" + fileName);
		// An id in setting takes precedence over the file; the file is read only when that id is
		// empty.
		if (setting.getDeviceId().length() > 0) {
			deviceId = setting.getDeviceId();
		} else if (fileUtils.exists(fileName)) {
			deviceId = fileUtils.readFromFile(fileName);
		}
		Log.d(TAG, "length=" + deviceId.trim().length());
		// A blank or whitespace-only id counts as missing and leads to newId.
		if (deviceId.trim().length() > 0) {
			touchId();
		} else {
			newId();
		}
	}

	private void newId() {
		// A new id is requested with MAC, IMEI and device name only. No brand or existing id is
		// sent.
		setUrl(setting.getApiHost() + "device/1/newId");
		addParams("mac", DeviceUtils.getMacAddress(context));
		addParams("imei", DeviceUtils.getImei(context));
		addParams("modifierId", DeviceUtils.getDeviceName());
		execute();
	}

	private void touchId() {
		setUrl(setting.getApiHost() + "device/1/touchId");
		addParams("deviceId", deviceId);
		addParams("mac", DeviceUtils.getMacAddress(context));
		addParams("imei", DeviceUtils.getImei(context));
		addParams("modifierId", DeviceUtils.getDeviceName());
		addParams("brandId", setting.getBrandId());
		execute();
	}

	@Override
	public Object dataHandler(Object responseData) {
		return parseDeviceId(responseData.toString());
	}

	/**
	 * A reply that is not JSON, or lacks deviceId, throws JSONException. That makes the result
	 * null and reports the URL, raw text and status code.
	 */
	private DeviceData parseDeviceId(String jsonStr) {
		DeviceData data = null;
		try {
			data = new DeviceData();
			JSONObject deviceJson = new JSONObject(jsonStr.toString());
			// {"deviceId":"23C500FD-3236-D4BD-9058-D7296C75"}
			data.deviceId = deviceJson.getString("deviceId");
			setting.setDeviceId(data.deviceId);
			// The id is written to both stores, so the next requestDeviceId call takes the touchId
			// path.
			fileUtils.writeToFile(fileName, data.deviceId);
		} catch (JSONException e) {
			data = null;
			BuglyManager.requestFailedException(url + paramsToGetString(),
					jsonStr, statusCode);
		}
		return data;
	}
}
