/*
 * Mutable audio-format description for the engine, serialized by toJsonObject with enum values
 * written by name.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频参数，默认与录音机一致：16 kHz、16 位、单声道 PCM
 */
public class Audio {
	private AudioType audioType = AudioType.wav;
	private int channel = 1;
	/**
	 * Bytes per sample, not bits: 2 means 16-bit samples.
	 */
	private int sampleBytes = 2;
	/**
	 * Samples per second; with the defaults one second of audio is 16000 × 2 × 1 = 32000 bytes.
	 */
	private int sampleRate = 16000;
	private AudioCompress compress = AudioCompress.raw;

	public AudioType getAudioType() {
		return audioType;
	}

	public void setAudioType(AudioType audioType) {
		this.audioType = audioType;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getSampleBytes() {
		return sampleBytes;
	}

	public void setSampleBytes(int sampleBytes) {
		this.sampleBytes = sampleBytes;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public AudioCompress getCompress() {
		return compress;
	}

	public void setCompress(AudioCompress compress) {
		this.compress = compress;
	}

	/**
	 * Keys mirror the field names; nothing is validated, so a zero or negative setting is written
	 * exactly as given.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("audioType", audioType.name());
		jsonObject.put("channel", channel);
		jsonObject.put("sampleBytes", sampleBytes);
		jsonObject.put("sampleRate", sampleRate);
		jsonObject.put("compress", compress.name());
		return jsonObject;
	}
}
