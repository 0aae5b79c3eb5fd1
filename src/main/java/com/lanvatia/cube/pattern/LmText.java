/*
 * One reference answer and its text, emitted by toJsonObject under the answer and text keys.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朗读资料：一条参考答案
 */
public class LmText {
	private String answer;
	private String text;

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * org.json drops a key put with a null value, so an unset field is simply absent.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("answer", answer);
		jsonObject.put("text", text);
		return jsonObject;
	}
}
