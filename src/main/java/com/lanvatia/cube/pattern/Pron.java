/*
 * Holds one pronunciation as an array of phoneme strings and converts it to a JSON array.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONArray;

/**
 * 音素参数
 */
public class Pron {

	private String[] phonemes;

	public String[] getPhoneme() {
		return phonemes;
	}

	public void setPhoneme(String[] phoneme) {
		this.phonemes = phoneme;
	}

	public Pron() {

	}

	public Pron(String[] phoneme) {
		setPhoneme(phoneme);
	}

	/**
	 * @Des 转换成json数据
	 */
	public JSONArray toJsonArray() {

		// Returns null, not an empty array, when there are no phonemes; null entries are skipped,
		// so {"a", null, "b"} becomes ["a","b"].
		JSONArray jsonArray = null;

		if (phonemes == null || phonemes.length == 0)
			return jsonArray;

		jsonArray = new JSONArray();
		try {
			for (int i = 0; i < phonemes.length; i++) {
				if (phonemes[i] != null)
					jsonArray.put(phonemes[i]);
			}
		} catch (Exception e) {

		}
		return jsonArray;
	}

}
