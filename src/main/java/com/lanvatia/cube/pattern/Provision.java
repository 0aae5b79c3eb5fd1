/*
 * License-file parameter whose path comes from the AIConfig singleton and is emitted under the
 * provision key.
 */
package com.lanvatia.cube.pattern;

import com.lanvatia.AIConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权文件参数，取自 AIConfig
 */
public class Provision {
	private String provisionPath;

	public Provision() {
		// Read once here; a later AIConfig change reaches this object only through
		// setProvisionPath.
		setProvisionPath(AIConfig.getInstance().getProvisionFile());
	}

	public String getProvisionPath() {
		return provisionPath;
	}

	public void setProvisionPath(String provisionPath) {
		this.provisionPath = provisionPath;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("provision", getProvisionPath());
		return jsonObject;
	}
}
