/*
 * Four detail switches for auto-completion scoring, all off by default, sent to the engine as a
 * JSON object whose snake_case keys map one-to-one onto the fields.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动补全型评测的客户端参数
 */
public class PredClientParams {
	private boolean extSubitemRank4;
	private boolean extWordDetails;
	private boolean extPhnDetails;
	private boolean extCurSnt;

	public boolean isExtSubitemRank4() {
		return extSubitemRank4;
	}

	public void setExtSubitemRank4(boolean extSubitemRank4) {
		this.extSubitemRank4 = extSubitemRank4;
	}

	public boolean isExtWordDetails() {
		return extWordDetails;
	}

	public void setExtWordDetails(boolean extWordDetails) {
		this.extWordDetails = extWordDetails;
	}

	public boolean isExtPhnDetails() {
		return extPhnDetails;
	}

	public void setExtPhnDetails(boolean extPhnDetails) {
		this.extPhnDetails = extPhnDetails;
	}

	public boolean isExtCurSnt() {
		return extCurSnt;
	}

	public void setExtCurSnt(boolean extCurSnt) {
		this.extCurSnt = extCurSnt;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// Integers rather than JSON booleans are written; for example, calling only
		// setExtWordDetails(true) gives ext_subitem_rank4 0, ext_word_details 1, ext_phn_details 0
		// and ext_cur_snt 0.
		jsonObject.put("ext_subitem_rank4", extSubitemRank4 ? 1 : 0);
		jsonObject.put("ext_word_details", extWordDetails ? 1 : 0);
		jsonObject.put("ext_phn_details", extPhnDetails ? 1 : 0);
		jsonObject.put("ext_cur_snt", extCurSnt ? 1 : 0);
		return jsonObject;
	}
}
