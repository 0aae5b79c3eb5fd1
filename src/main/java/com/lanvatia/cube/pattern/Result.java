/*
 * Result-format option: whether detailed results are requested, on by default, written as
 * use_details 1 or 0.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打分结果格式
 */
public class Result {
	private boolean useDetails = true;

	public boolean isUseDetails() {
		return useDetails;
	}

	public void setUseDetails(boolean useDetails) {
		this.useDetails = useDetails;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("use_details", useDetails ? 1 : 0);
		return jsonObject;
	}
}
