/*
 * Models the reference text for an evaluation in one of two shapes. One is a word list with
 * per-word pronunciations, built directly or parsed from a "word:ph-ph_ph-ph" string; the other is
 * a set of reading fields (qid, role, lm texts, para, question). toJsonObject serializes whichever
 * shape is present and prefers the word list when it is set.
 */
package com.lanvatia.cube.pattern;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参考文本
 */
public class RefText {

	private String qid;
	private String role;
	private List<LmText> lmTextList;
	private String para;
	private String question;
	private WordList wordList;

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public List<LmText> getLmTextList() {
		return lmTextList;
	}

	public void setLmTextList(List<LmText> lmTextList) {
		this.lmTextList = lmTextList;
	}

	public String getPara() {
		return para;
	}

	public void setPara(String para) {
		this.para = para;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public WordList getWordList() {
		return wordList;
	}

	public void setWordList(WordList wordList) {
		this.wordList = wordList;
	}

	public RefText() {
	}

	/**
	 * @param qid
	 *            朗读qid，普通朗读题不填
	 * @param role
	 *            朗读中分配的角色
	 * @param lmTextList
	 *            朗读资料
	 * @param para
	 *            小作文content
	 * @param question
	 *            题目
	 */
	public RefText(String qid, String role, List<LmText> lmTextList,
			String para, String question) {
		setQid(qid);
		setRole(role);
		setLmTextList(lmTextList);
		setPara(para);
		setQuestion(question);
	}

	/**
	 * @param wordList
	 *            参照格式参数
	 */
	public RefText(WordList wordList) {
		setWordList(wordList);
	}

	/**
	 * @param str
	 *            字符串参照文本，格式为 "word:ph-ph_ph-ph word:..."
	 */
	public RefText(String str) {

		// Parsing is all-or-nothing: any early return here leaves wordList null, so the object
		// then serializes from the reading fields, which are all null.
		if (str == null)
			return;

		String[] words = str.split(" ");

		if (words.length == 0)
			return;

		WordPron[] wordProns = new WordPron[words.length];

		for (int i = 0; i < words.length; i++) {

			String[] wordPhoneme = words[i].split(":");

			// A token must contain exactly one colon; an empty token from doubled spaces, or a
			// word without phonemes, stops parsing.
			if (wordPhoneme.length != 2)
				return;

			String word = wordPhoneme[0];

			// Underscores separate alternative pronunciations and hyphens separate phonemes, so
			// "hi:h-ai_h-i" gives word "hi" with prons [h, ai] and [h, i].
			String[] pronAndPhoneme = wordPhoneme[1].split("_");

			if (pronAndPhoneme.length == 0)
				return;

			Pron[] prons = new Pron[pronAndPhoneme.length];

			for (int j = 0; j < pronAndPhoneme.length; j++) {
				String phoneme = pronAndPhoneme[j];
				String[] phonemes = phoneme.split("-");
				Pron pron = new Pron(phonemes);
				prons[j] = pron;
			}

			wordProns[i] = new WordPron(word, prons);
		}

		WordList wordList = new WordList(wordProns);
		setWordList(wordList);
	}

	public JSONObject toJsonObject() {

		JSONObject jsonObject = null;

		try {

			// Word-list mode wins; the reading fields are ignored whenever wordList is set.
			if (wordList == null) {
				jsonObject = new JSONObject();

				if (getQid() != null)
					jsonObject.put("qid", getQid());

				if (role != null)
					jsonObject.put("role", getRole());

				if (getLmTextList() != null) {
					JSONArray jsonArray = new JSONArray();
					for (LmText lmText : lmTextList) {
						jsonArray.put(lmText.toJsonObject());
					}
					jsonObject.put("lm", jsonArray);
				}

				if (getPara() != null)
					jsonObject.put("para", getPara());
				if (getQuestion() != null)
					jsonObject.put("question", getQuestion());

			} else {
				jsonObject = wordList.toJsonObject();
			}

			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}
