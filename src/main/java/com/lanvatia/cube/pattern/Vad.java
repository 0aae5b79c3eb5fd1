/*
 * Holds voice-activity-detection settings and renders them as two JSON objects. The short one, for
 * the start request, carries the enable flag and reference duration; the fuller one, for the
 * create request, carries the resource path, speech low seek, sample rate and strip flag. The
 * resource path is taken from AIConfig once, at construction.
 */
package com.lanvatia.cube.pattern;

import com.lanvatia.AIConfig;
import com.lanvatia.cube.util.WordCounter;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 静音检测
 */
public class Vad {

	private boolean vadEnable;
	private String vadPath;
	private int speechLowSeek;
	private int sampleRate;
	private boolean strip;
	private long refDuration;

	private AIConfig mConfig;

	private AIConfig getConfig() {
		if (mConfig == null)
			mConfig = AIConfig.getInstance();
		return mConfig;
	}

	public boolean isVadEnable() {
		return vadEnable;
	}

	public void setVadEnable(boolean vadEnable) {
		this.vadEnable = vadEnable;
	}

	public String getVadPath() {
		return vadPath;
	}

	public void setVadPath(String vadPath) {
		this.vadPath = vadPath;
	}

	public int getSpeechLowSeek() {
		return speechLowSeek;
	}

	public void setSpeechLowSeek(int speechLowSeek) {
		this.speechLowSeek = speechLowSeek;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public boolean getStrip() {
		return strip;
	}

	public void setStrip(boolean strip) {
		this.strip = strip;
	}

	public long getRefDuration() {
		return refDuration;
	}

	public void setRefDuration(long refDuration) {
		this.refDuration = refDuration;
	}

	/**
	 * @param vadEnable
	 *            开启静音检测
	 */
	public Vad(boolean vadEnable) {
		setStrip(false);
		setRefDuration(0);
		setVadEnable(vadEnable);
		// Defaults: speechLowSeek 60, sampleRate 16000, strip off, refDuration 0.
		setSpeechLowSeek(60);
		setSampleRate(16000);
		// The configured path is stored as absolute; with no configured resource, vadPath stays
		// null.
		if (getConfig().getVadRes() != null)
			setVadPath(new File(getConfig().getVadRes()).getAbsolutePath());
	}

	/**
	 * start请求的vad参数
	 */
	public JSONObject toLaunchJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		// The key here is vadEnable, while the create object uses enable.
		json.put("vadEnable", isVadEnable() ? 1 : 0);
		json.put("refDuration", getRefDuration());
		return json;
	}

	/**
	 * @Des create请求的vad参数
	 */
	public JSONObject toCreateJsonObject() throws JSONException {

		JSONObject jsonObject = new JSONObject();

		jsonObject.put("enable", isVadEnable() ? 1 : 0);

		// Only release builds with VAD enabled require the path; otherwise a null path makes
		// org.json drop the res key.
		if (WordCounter.isReleaseBuild() && isVadEnable() && getVadPath() == null)
			throw new JSONException("vad not exist!");
		jsonObject.put("res", getVadPath());

		jsonObject.put("speechLowSeek", getSpeechLowSeek());

		jsonObject.put("sampleRate", getSampleRate());

		jsonObject.put("strip", getStrip() ? 1 : 0);

		return jsonObject;
	}
}
