/*
 * Encodes queued PCM chunks to MP3 on its own looper thread and writes them to a file. The
 * recording thread calls enqueue() with each read, and the recorder's periodic notification,
 * delivered on this thread, encodes one chunk through LameProxy. An MSG_STOP message drains the
 * queue, flushes the encoder, closes the file and the native encoder, and quits the looper so that
 * run() returns and the thread can be joined. getHandler() blocks on a latch until run() has
 * created the handler.
 */
package com.lanvatia.lame;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class LameThread extends Thread implements AudioRecord.OnRecordPositionUpdateListener{

	static final String TAG = "LameThread";

	public static final int MSG_STOP = 1;

	/**
	 * Counted down in run() once the handler exists; getHandler() waits on it.
	 */
	private CountDownLatch readyLatch = new CountDownLatch(1);

	private ChunkHandler handler;

	private FileOutputStream output;

	private byte[] mp3Buffer;

	/**
	 * Synchronized because enqueue() runs on the recording thread while chunks are removed on this
	 * looper thread.
	 */
	private List<PcmChunk> pendingChunks = Collections
			.synchronizedList(new ArrayList<PcmChunk>());

	public LameThread(File file, int pcmBufferSize) throws FileNotFoundException {
		if (file != null) {
			File dir = file.getParentFile();
			// A missing directory that cannot be created surfaces as FileNotFoundException, which
			// AIRecorder.initRecorder catches.
			if (!dir.exists() && !dir.mkdirs()) {
				throw new FileNotFoundException();
			}
			output = new FileOutputStream(file);
			// Sized as 7200 plus 1.25 times twice the PCM buffer size; for 1600 that is 7200 +
			// 4000 = 11200 bytes.
			mp3Buffer = new byte[(int) (7200 + (pcmBufferSize * 2 * 1.25))];
		}
	}

	public Handler getHandler() {
		try {
			// If the wait is interrupted, the handler returned may still be null.
			readyLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new ChunkHandler(this);
		readyLatch.countDown();
		Looper.loop();
	}

	@Override
	public void onMarkerReached(AudioRecord recorder) {
		
	}

	@Override
	public void onPeriodicNotification(AudioRecord recorder) {
		encodePending();
	}

	/**
	 * Encodes only the oldest chunk and returns how many remain; 0 means the queue is now empty,
	 * which ends ChunkHandler's drain loop.
	 */
	private int encodePending() {
		int pendingSize = 0;
		if (pendingChunks.size() > 0) {
			PcmChunk audioChunk = pendingChunks.remove(0);
			short[] buffer = audioChunk.getBuffer();
			int samples = audioChunk.getSize();
			try {
				// The same mono buffer is passed as both the left and the right input.
				int encodedSize = LameProxy.encode(buffer, buffer,
						samples, mp3Buffer);
				if (encodedSize > 0) {
					try {
						output.write(mp3Buffer, 0, encodedSize);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
			pendingSize = pendingChunks.size();
		}
		return pendingSize;
	}

	/**
	 * The native encoder is closed in finally, so it is released even when writing the tail fails.
	 */
	private int flushAndClose() {
		final int flushResult = LameProxy.flush(mp3Buffer);
		try {
			if (flushResult > 0) {
				output.write(mp3Buffer, 0, flushResult);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			LameProxy.close();
		}
		return 0;
	}

	public void enqueue(short[] buffer, int samples) {
		pendingChunks.add(new PcmChunk(buffer, samples));
	}

	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	private class PcmChunk {
		private short[] buffer;

		private int size;

		public PcmChunk(short[] buffer, int size) {
			// The copy keeps the chunk intact while the recording thread reads its next block into
			// the same array.
			this.buffer = buffer.clone();
			this.size = size;
		}

		public short[] getBuffer() {
			return buffer;
		}

		public int getSize() {
			return size;
		}
	}

	/**
	 * Static, and holds the thread only through a SoftReference.
	 */
	static class ChunkHandler extends Handler {

		SoftReference<LameThread> threadRef;

		public ChunkHandler(LameThread thread) {
			threadRef = new SoftReference<LameThread>(thread);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_STOP) {
				LameThread thread = threadRef.get();
				while (thread.encodePending() > 0);
				removeCallbacksAndMessages(null);
				thread.flushAndClose();
				// Quitting the looper lets run() return, which is what AIRecorder.start() waits
				// for when it joins this thread.
				getLooper().quit();
			}
			super.handleMessage(msg);
		}
	}
}
