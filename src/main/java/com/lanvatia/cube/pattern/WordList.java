/*
 * Reference word list: each WordPron becomes one object in a wordList array, in array order,
 * wrapped in one JSON object.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参照格式参数：单词与发音的列表
 */
public class WordList {
	private final WordPron[] wordProns;

	public WordList(WordPron[] wordProns) {
		this.wordProns = wordProns;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONArray words = new JSONArray();
		// An empty array yields an empty wordList; the array must not be null.
		for (WordPron wordPron : wordProns) {
			words.put(wordPron.toJsonObject());
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("wordList", words);
		return jsonObject;
	}
}
