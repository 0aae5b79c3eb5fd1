/*
 * Writer thread with its own Looper: the recording side copies buffers in with enqueue, each
 * periodic AudioRecord notification writes one queued chunk, and message 1 writes the rest and
 * closes the file. For a name ending in .wav, 44 bytes are reserved at construction and filled
 * with a PCM RIFF header on close. The thread must be started before getHandler, which blocks
 * until the Handler exists.
 */
package com.lanvatia.media;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 录音写文件线程（非 mp3 格式）：把 PCM 写入文件，.wav 文件带 RIFF 头。
 * 与 LameThread 相同：每次位置通知写一块，消息 1 写完剩余数据并关闭文件。
 */
public final class AudioThread extends Thread implements AudioRecord.OnRecordPositionUpdateListener {

	private static final int WAV_HEADER_SIZE = 44;

	/**
	 * Released once run has created the Handler; getHandler waits on it.
	 */
	private final CountDownLatch readyLatch = new CountDownLatch(1);
	/**
	 * Synchronized because enqueue and writePending can be reached from different threads.
	 */
	private final List<byte[]> pendingChunks = Collections.synchronizedList(new ArrayList<byte[]>());
	private final RandomAccessFile output;
	private final boolean wav;
	private final int channels;
	private final int sampleRate;
	private Handler handler;

	public AudioThread(File file, int channels, int channelConfig, int sampleRate) throws FileNotFoundException {
		File dir = file.getParentFile();
		// A folder that is missing and cannot be created surfaces as FileNotFoundException.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new FileNotFoundException();
		}
		this.output = new RandomAccessFile(file, "rw");
		// The name is lower-cased first, so .WAV also selects the header.
		this.wav = file.getName().toLowerCase().endsWith(".wav");
		this.channels = channels;
		this.sampleRate = sampleRate;
		try {
			// Truncates earlier content so a reused path starts empty.
			output.setLength(0);
			if (wav) {
				// Placeholder zeros; the real header needs the final data size, known only at
				// close.
				output.write(new byte[WAV_HEADER_SIZE]);
			}
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
	}

	public Handler getHandler() {
		try {
			// Waits until run reaches countDown; if interrupted it falls through and can return
			// null.
			readyLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 ends the session: chunks are written until none remain, then the
				// header is filled in, the file closed and the Looper stopped so run returns;
				// other message codes are ignored.
				if (msg.what == 1) {
					while (writePending() > 0);
					close();
					getLooper().quit();
				}
			}
		};
		readyLatch.countDown();
		Looper.loop();
	}

	@Override
	public void onMarkerReached(AudioRecord recorder) {
	}

	@Override
	public void onPeriodicNotification(AudioRecord recorder) {
		writePending();
	}

	/**
	 * Copies the first size bytes so the caller can reuse its buffer right away.
	 */
	public void enqueue(byte[] buffer, int size) {
		byte[] chunk = new byte[size];
		System.arraycopy(buffer, 0, chunk, 0, size);
		pendingChunks.add(chunk);
	}

	/** 写出一块，返回剩余块数 */
	private int writePending() {
		if (pendingChunks.isEmpty()) {
			return 0;
		}
		try {
			// Takes from the head, so chunks are written in enqueue order; a chunk whose write
			// fails is dropped.
			output.write(pendingChunks.remove(0));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pendingChunks.size();
	}

	private void close() {
		try {
			if (wav) {
				// Audio bytes after the header; for example a file length of 32044 gives 32000.
				int dataSize = (int) output.length() - WAV_HEADER_SIZE;
				ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
				// The RIFF size counts everything after the first 8 bytes: 36 header bytes plus
				// the data, e.g. 32036.
				header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
				header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
				// Byte rate and block align assume 2 bytes per sample: 16000 Hz mono gives 32000
				// bytes per second and an align of 2, and the last field says 16 bits per sample.
				header.putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
				header.put("data".getBytes()).putInt(dataSize);
				// The header overwrites the reserved zeros at offset 0.
				output.seek(0);
				output.write(header.array());
			}
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
