/*
 * Singleton holding the native MP3 encoder entry points; the static block loads the mp3lame
 * library when the class initializes, before any native method can run.
 */
package com.lanvatia.lame;

final class Lames {

	static {
		System.loadLibrary("mp3lame");
	}

	private static Lames instance = new Lames();

	public static Lames getInstance() {
		return instance;
	}

	private Lames() {
	}

	protected native void init(int inSampleRate, int inChannel,
			int outSampleRate, int outBitrate, int quality);

	protected native int encode(short[] bufferLeft, short[] bufferRight,
			int samples, byte[] mp3buf);

	protected native int flush(byte[] mp3buf);

	protected native void close();
}
