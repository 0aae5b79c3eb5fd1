/*
 * Carries the app key and secret key, read from AIConfig when constructed, and serializes them as
 * a JSON object for requests. Release builds reject a missing key with JSONException.
 */
package com.lanvatia.cube.pattern;

import com.lanvatia.AIConfig;
import com.lanvatia.cube.util.WordCounter;

import org.json.JSONException;
import org.json.JSONObject;

public class Key {

	static final String TAG = "Key";

	private String appKey;
	private String secretKey;

	private AIConfig mConfig;

	private AIConfig getConfig() {
		if (mConfig == null)
			mConfig = AIConfig.getInstance();
		return mConfig;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * Values are copied from the config once; later config changes are not seen unless the setters
	 * are called.
	 */
	public Key() {
		setAppKey(getConfig().getAppKey());
		setSecretKey(getConfig().getSecretKey());
	}

	/**
	 * @Des 转换成json对象
	 */
	public JSONObject toJsonObject() throws JSONException {

		JSONObject jsonObject = new JSONObject();

		// org.json's put drops the key when the value is null, so outside release builds a missing
		// appKey leaves the field out.
		if (WordCounter.isReleaseBuild() && getAppKey() == null)
			throw new JSONException("appkey null.");
		jsonObject.put("appKey", getAppKey());

		if (WordCounter.isReleaseBuild() && getSecretKey() == null)
			throw new JSONException("secretKey null.");
		jsonObject.put("secretKey", getSecretKey());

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
