/*
 * Records 16 kHz mono 16-bit audio from the default source into a file, feeding each block to a
 * writer thread, LameThread for MP3 when AIConfig selects it and AudioThread otherwise, and to a
 * caller's listener. start() builds an AudioRecord with up to three attempts, launches a
 * RecordTask thread that reads until running drops, then spins until recording is under way.
 * stop() clears running and joins that thread. isInterrupted, set by stop() and cleared only by
 * reset(), makes later start() calls fail with -1; fields are package-visible so RecordTask can
 * drive the recorder, buffer and writers.
 */
package com.lanvatia.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;
import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.CubeLogger;
import com.lanvatia.lame.LameProxy;
import com.lanvatia.lame.LameThread;

import java.io.File;
import java.io.FileNotFoundException;

public final class AIRecorder {

	private static final String TAG = "AIRecorder";

	AudioRecord recorder;

	private Thread thread;

	AudioThread audioThread;

	LameThread lameThread;

	private OnRecordStateListener onRecordStateListener;

	/**
	 * Set true by RecordTask once it begins and false by stop() or a failed start; volatile
	 * because start() spins on it from another thread.
	 */
	volatile boolean running;

	/**
	 * Set by stop() and cleared only by reset(); while true, start() returns -1 at once and a
	 * RecordTask that has not yet begun tears everything down and deletes the file.
	 */
	boolean isInterrupted;

	private final int audioSource = MediaRecorder.AudioSource.DEFAULT;

	private final int sampleRateInHz = 16000;

	private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;

	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private final int lameQuality = 5;

	private final int lameChannel = 1;

	private final int lameOutBitrate = 32;

	/**
	 * Milliseconds of audio the smallest buffer is sized for in initRecorder.
	 */
	private int interval = 50;

	short[] buffer;

	/**
	 * Index into the current thread's stack trace from which the class, method, file and line for
	 * log prefixes are taken.
	 */
	int medStackIndex = 2;

	public AIRecorder() {

	}

	public void setOnRecordStateListener(
			OnRecordStateListener onRecordStateListener) {
		this.onRecordStateListener = onRecordStateListener;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * 初始化音频录制对象及写文件线程
	 */
	/** Detaches and releases the recorder and tells its writer thread to finish its file. */
	private void releaseRecorder() {
		// Detached first so no further position notifications reach the writer once it begins
		// finishing.
		recorder.setRecordPositionUpdateListener(null, null);
		if (AIConfig.getInstance().isAudioFormatMp3()) {
			// getHandler() waits until the writer's looper is ready, so the stop message has a
			// target.
			Message.obtain(lameThread.getHandler(), LameThread.MSG_STOP)
					.sendToTarget();
		} else {
			Message.obtain(audioThread.getHandler(), 1).sendToTarget();
		}
		recorder.release();
		recorder = null;
	}

	private void initRecorder(File recordFile) {
		int currentLineIndex = Thread.currentThread().getStackTrace()[medStackIndex]
				.getLineNumber();
		String className = Thread.currentThread().getStackTrace()[medStackIndex]
				.getClassName();
		String fileName = Thread.currentThread().getStackTrace()[medStackIndex]
				.getFileName();
		String methodName = Thread.currentThread().getStackTrace()[medStackIndex]
				.getMethodName();
		StringBuilder msg = new StringBuilder();
		msg.append(className + "." + methodName).append(
				"(" + fileName + ":" + currentLineIndex + ")");
		CubeLogger.i(null, msg.append(" " + methodName + " invokes.").toString());
		try {
			// running stays false until RecordTask sets it, so start() keeps waiting on the new
			// recorder.
			running = false;
			// Example: 50 * 256000 / 1000 / 8 = 1600 bytes, which is 50 ms of 16 kHz 16-bit mono
			// audio; the platform minimum wins if it is larger.
			int bufferSize = interval * (256000) / 1000 / 8;
			bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRateInHz,
					channelConfig, audioFormat), bufferSize);
			// 样本数对齐到 160 的整数倍
			if ((bufferSize / 2) % 160 != 0) {
				// Example: 2000 bytes is 1000 samples, 1000 % 160 = 40, so it grows by 120 to 1120
				// samples, or 2240 bytes; 1600 bytes (800 samples) is left as is.
				bufferSize = ((bufferSize / 2) + (160 - (bufferSize / 2) % 160)) * 2;
			}
			recorder = new AudioRecord(audioSource, sampleRateInHz,
					channelConfig, audioFormat, bufferSize);
			// The short array has as many elements as the byte size, and RecordTask reads into its
			// full length.
			buffer = new short[bufferSize];
			if (AIConfig.getInstance().isAudioFormatMp3()) {
				lameThread = new LameThread(recordFile, bufferSize);
				// The writer must be started before getHandler(), which waits for its looper.
				lameThread.start();
				recorder.setRecordPositionUpdateListener(lameThread,
						lameThread.getHandler());
				// 160 frames at 16000 Hz is one notification about every 10 ms, and each makes
				// LameThread encode one queued chunk.
				recorder.setPositionNotificationPeriod(160);
				try {
					// Input and output rates are both 16000 Hz, mono, 32 kbps at quality 5; a
					// missing native library is only logged.
					LameProxy.init(sampleRateInHz, lameChannel, sampleRateInHz,
							lameOutBitrate, lameQuality);
				} catch (UnsatisfiedLinkError ule) {
					ule.printStackTrace();
				}
			} else {
				audioThread = new AudioThread(recordFile, 1, channelConfig,
						sampleRateInHz);
				audioThread.start();
				recorder.setRecordPositionUpdateListener(audioThread,
						audioThread.getHandler());
				recorder.setPositionNotificationPeriod(160);
			}

		} catch (FileNotFoundException e) {
			// A recorder built before the failure is released, so start() sees null and tries
			// again.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			e.printStackTrace();
			StringBuilder answer = new StringBuilder();
			int lineIndex = Thread.currentThread().getStackTrace()[medStackIndex]
					.getLineNumber();
			answer.append(className + "." + methodName).append(
					"(" + fileName + ":" + lineIndex + ") ");
			answer.append(methodName)
					.append(" record file not exist,please check!");
			CubeLogger.e(e, answer.toString());
		}
	}

	public void reset() {
		int currentLineIndex = Thread.currentThread().getStackTrace()[medStackIndex]
				.getLineNumber();
		String className = Thread.currentThread().getStackTrace()[medStackIndex]
				.getClassName();
		String fileName = Thread.currentThread().getStackTrace()[medStackIndex]
				.getFileName();
		String methodName = Thread.currentThread().getStackTrace()[medStackIndex]
				.getMethodName();
		StringBuilder msg = new StringBuilder();
		msg.append(className + "." + methodName).append(
				"(" + fileName + ":" + currentLineIndex + ")");
		CubeLogger.i(null, msg.append(" " + methodName + " invokes.").toString());
		// Clearing the flag is the only way start() can succeed again after a stop().
		isInterrupted = false;
	}

	public int start(final File recordFile, final OnRecordListener listener) {
		int result = -1;
		Log.d(TAG, "recorder start");
		int currentLineIndex = Thread.currentThread().getStackTrace()[medStackIndex]
				.getLineNumber();
		String className = Thread.currentThread().getStackTrace()[medStackIndex]
				.getClassName();
		String fileName = Thread.currentThread().getStackTrace()[medStackIndex]
				.getFileName();
		String methodName = Thread.currentThread().getStackTrace()[medStackIndex]
				.getMethodName();
		StringBuilder msg = new StringBuilder();
		msg.append(className + "." + methodName).append(
				"(" + fileName + ":" + currentLineIndex + ")");
		CubeLogger.i(null, msg.append(" " + methodName + " invokes.").toString());
		// A stop() since the last reset() makes start fail with -1, first releasing any recorder
		// left over.
		if (isInterrupted) {
			if (recorder != null) {
				releaseRecorder();
			}
			Log.d(TAG, "recorder start isInterrupted " + isInterrupted);
			StringBuilder answer = new StringBuilder();
			int lineIndex = Thread.currentThread().getStackTrace()[medStackIndex]
					.getLineNumber();
			answer.append(className + "." + methodName).append(
					"(" + fileName + ":" + lineIndex + ")");
			CubeLogger.w(null,
					answer.append(
							" record start, but interripted, maybe an error arrived!")
							.toString());
			return result;
		}
		// If already running, start returns 0 without touching the recorder.
		if (!running) {
			if (onRecordStateListener != null) {
				onRecordStateListener.onStart();
			}
			// State 1 is AudioRecord.STATE_INITIALIZED. Traced: i is 3, the first pass builds a
			// recorder and i becomes 2; each failed pass releases it, waits for its writer and
			// rebuilds, and the third pass brings i to 0 and breaks, so initRecorder runs at most
			// three times.
			for (int i = 3; recorder == null || recorder.getState() != 1;) {
				if (recorder != null) {
					releaseRecorder();
					try {
						// The old writer closes its file and the shared encoder before new ones open.
						(AIConfig.getInstance().isAudioFormatMp3() ? lameThread : audioThread).join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				initRecorder(recordFile);
				if (--i == 0)
					break;
			}
			// Still not initialized after all attempts: the listener gets error 923010 and start
			// returns -1.
			if (recorder == null || recorder.getState() != 1) {
				StringBuilder answer = new StringBuilder();
				int lineIndex = Thread.currentThread().getStackTrace()[medStackIndex]
						.getLineNumber();
				answer.append(className + "." + methodName).append(
						"(" + fileName + ":" + lineIndex + ")");
				CubeLogger
						.w(null,
								answer.append(
										" recorder state not initialized, record cannot continue.")
										.toString());
				listener.onError(923010, ErrorCode.getErrorMsg(923010, 2));
				return result;
			}
			// RecordTask gets the caller's log context and the file, so it can report and, if
			// interrupted, delete that file.
			thread = new Thread(new RecordTask(this, className, methodName,
					fileName, recordFile, listener));
			thread.start();
			// Yields for at most 0x7FFF (32767) passes until RecordTask has set running and the
			// recorder reports RECORDSTATE_RECORDING, or until stop() interrupts.
			for (int i = 0x7FFF; (!running || recorder != null
					&& recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
					&& !isInterrupted; i--) {
				if (i == 0) {
					break;
				}
				Thread.yield();
			}
			// The result reflects the state when the wait ended: 0 only while recording, and -1 if
			// the recorder is not recording or RecordTask has already released it.
			if (recorder != null) {
				result = recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? 0
						: -1;
				Log.d(TAG, "recorder start return " + result);
			} else {
				result = -1;
			}
		} else {
			result = 0;
		}
		return result;
	}

	public int stop() {
		int result = 0;
		int currentLineIndex = Thread.currentThread().getStackTrace()[medStackIndex]
				.getLineNumber();
		String className = Thread.currentThread().getStackTrace()[medStackIndex]
				.getClassName();
		String fileName = Thread.currentThread().getStackTrace()[medStackIndex]
				.getFileName();
		String methodName = Thread.currentThread().getStackTrace()[medStackIndex]
				.getMethodName();
		StringBuilder msg = new StringBuilder();
		msg.append(className + "." + methodName).append(
				"(" + fileName + ":" + currentLineIndex + ")");
		CubeLogger.i(null, msg.append(" " + methodName + " invokes.").toString());
		if (onRecordStateListener != null) {
			onRecordStateListener.onStop();
		}
		// Set before the join, so a RecordTask that has not begun aborts and later start() calls
		// fail until reset().
		isInterrupted = true;
		// Only a running session is joined; clearing running ends RecordTask's read loop, and the
		// join waits for it to stop and release the recorder.
		if (running) {
			try {
				running = false;
				thread.join();
			} catch (InterruptedException e) {
				// An interrupted join gives -1 while the record thread may still be finishing.
				result = -1;
			}
		}
		return result;
	}

	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
