/*
 * Builds the user-id parameter block sent with requests. It reads the id from AIConfig at
 * construction and serializes it as a one-field JSON object; online mode falls back to a default
 * id, while offline mode requires a configured one.
 */
package com.lanvatia.cube.pattern;

import com.lanvatia.AIConfig;
import com.lanvatia.cube.crash.IllegalUserIdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App参数
 */
public class App {

	private String userId;

	private AIConfig mConfig;

	/**
	 * Caches the AIConfig.getInstance() result on first call.
	 */
	private AIConfig getConfig() {
		if (mConfig == null)
			mConfig = AIConfig.getInstance();
		return mConfig;
	}

	/**
	 * @param isOnline
	 *            是否在线模式
	 */
	public App(boolean isOnline) {
		final String userId = getConfig().getUserId();

		if (isOnline) {
			if (userId == null || "".equals(userId))
				setUserId("android_sdk2");
			else
				setUserId(userId);
		} else {
			// Offline mode has no fallback: a null or empty configured id throws
			// IllegalUserIdException.
			if (userId == null || "".equals(userId))

				throw new IllegalUserIdException();
			else
				setUserId(userId);
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId == null || "".equals(userId) ? "android_sdk" : userId;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", getUserId());
		return jsonObject;
	}

	@Override
	public String toString() {
		try {
			return toJsonObject().toString();
		} catch (Exception e) {
			return super.toString();
		}
	}

}
