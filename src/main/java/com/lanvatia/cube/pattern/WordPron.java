/*
 * One word with its pronunciations, emitted as an object holding the word and a prons array in
 * which each Pron adds its own JSON array.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单词及其发音列表
 */
public class WordPron {
	private final String word;
	private final Pron[] prons;

	public WordPron(String word, Pron[] prons) {
		this.word = word;
		this.prons = prons;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONArray pronArray = new JSONArray();
		// Order is kept; prons must not be null.
		for (Pron pron : prons) {
			pronArray.put(pron.toJsonArray());
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("word", word);
		jsonObject.put("prons", pronArray);
		return jsonObject;
	}
}
