/*
 * Public static front for the package-private Lames singleton, so all callers share one native
 * encoder. Callers in this code use init, then encode for each chunk, then flush and close.
 */
package com.lanvatia.lame;

public final class LameProxy {

	public static void init(int inSampleRate, int inChannel, int outSampleRate,
			int outBitrate, int quality) {
		Lames.getInstance().init(inSampleRate, inChannel, outSampleRate,
				outBitrate, quality);
	}

	public static int encode(short[] bufferLeft, short[] bufferRight,
			int samples, byte[] mp3buf) {
		return Lames.getInstance().encode(bufferLeft, bufferRight, samples,
				mp3buf);
	}

	public static int flush(byte[] mp3Buffer) {
		return Lames.getInstance().flush(mp3Buffer);
	}

	public static void close() {
		Lames.getInstance().close();
	}

	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
