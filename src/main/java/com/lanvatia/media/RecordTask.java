/*
 * Runs on the record thread that AIRecorder.start() launches and drives one recording session. If
 * stop() came first it tears down and deletes the file; otherwise it starts recording with up to
 * three attempts and reads blocks while running stays true. Each block goes to the writer thread,
 * to listener.callback as bytes, and as a volume figure to listener.onRealTimeVolume. On leaving
 * the loop it stops the recorder and sends the writer its stop message, and the finally block
 * releases the AudioRecord and nulls AIRecorder.recorder, which start() and stop() observe.
 */
package com.lanvatia.media;

import android.media.AudioRecord;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.cube.util.PcmConverter;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.CubeLogger;
import com.lanvatia.lame.LameThread;

import java.io.File;

class RecordTask implements Runnable {

	final AIRecorder recorder;

	final String className;

	final String methodName;

	final String fileName;

	final File recordFile;

	final OnRecordListener listener;

	RecordTask(AIRecorder recorder, String className, String methodName,
			String fileName, File recordFile, OnRecordListener listener) {
		this.recorder = recorder;
		this.className = className;
		this.methodName = methodName;
		this.fileName = fileName;
		this.recordFile = recordFile;
		this.listener = listener;
	}

	@Override
	public void run() {
		StringBuilder msg = new StringBuilder();
		int currentLineIndex = Thread.currentThread().getStackTrace()[recorder.medStackIndex]
				.getLineNumber();
		msg.append(className + "." + methodName).append(
				"(" + fileName + ":" + currentLineIndex + ")");
		CubeLogger.v(null,
				msg.append(" record thread works.").toString());
		// stop() ran before this thread began: recorder and writer are torn down as in
		// releaseRecorder, and the partial file is deleted.
		if (recorder.isInterrupted) {
			if (recorder.recorder != null) {
				recorder.recorder.setRecordPositionUpdateListener(null, null);
				if (AIConfig.getInstance().isAudioFormatMp3()) {
					Message.obtain(recorder.lameThread.getHandler(), LameThread.MSG_STOP)
							.sendToTarget();
				} else {
					Message.obtain(recorder.audioThread.getHandler(), 1).sendToTarget();
				}
				recorder.recorder.release();
				recorder.recorder = null;
			}
			Log.e("AIRecorder", "recorder run interrupt and delete recordfile");
			StringBuilder answer = new StringBuilder();
			int lineIndex = Thread.currentThread().getStackTrace()[recorder.medStackIndex]
					.getLineNumber();
			answer.append(className + "." + methodName).append(
					"(" + fileName + ":" + lineIndex + ")");
			CubeLogger
					.w(null,
							answer.append(
									" record thread works, but interruptted, maybe an error arrived!")
									.toString());
			recordFile.delete();
			return;
		}
		// Raised to audio priority so the read loop is scheduled ahead of ordinary threads.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		try {
			// Setting running lets AIRecorder.start() stop waiting once recording is also under
			// way.
			recorder.running = true;
			// Traced: i is 3, so startRecording() is tried at most three times while the state
			// stays RECORDSTATE_STOPPED; an IllegalStateException is logged and counts as a failed
			// attempt.
			for (int i = 3; recorder.recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED;) {
				try {
					recorder.recorder.startRecording();
				} catch (IllegalStateException e) {
					StringBuilder answer = new StringBuilder();
					int lineIndex = Thread.currentThread()
							.getStackTrace()[recorder.medStackIndex]
							.getLineNumber();
					answer.append(className + "." + methodName).append(
							"(" + fileName + ":" + lineIndex + ")");
					CubeLogger.e(e,
							answer
									.append(" recorder starts failed, recorder's state illegal.")
									.toString());
				}
				if (--i == 0) {
					break;
				}
			}
			// All attempts failed: running is cleared, the writer is told to finish and the
			// listener gets error 923011; the finally block still releases the recorder.
			if (recorder.recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
				StringBuilder answer = new StringBuilder();
				int lineIndex = Thread.currentThread().getStackTrace()[recorder.medStackIndex]
						.getLineNumber();
				answer.append(className + "." + methodName).append(
						"(" + fileName + ":" + lineIndex + ")");
				CubeLogger.w(null,
						answer.append(
								" recorder's state illegal, record cannot continue.")
								.toString());
				recorder.running = false;
				if (AIConfig.getInstance().isAudioFormatMp3()) {
					Message.obtain(recorder.lameThread.getHandler(), LameThread.MSG_STOP)
							.sendToTarget();
				} else {
					Message.obtain(recorder.audioThread.getHandler(), 1).sendToTarget();
				}
				listener.onError(923011, ErrorCode.getErrorMsg(923011, 2));
				return;
			}
			StringBuilder answer = new StringBuilder();
			int lineIndex = Thread.currentThread().getStackTrace()[recorder.medStackIndex]
					.getLineNumber();
			answer.append(className + "." + methodName).append(
					"(" + fileName + ":" + lineIndex + ")");
			CubeLogger.w(null, answer.append(" recorder start.")
					.toString());
			boolean readPrint = false;
			// Ends when stop() clears running, which is checked between reads.
			while (recorder.running) {
				if (!readPrint) {
					Log.i("AIRecorder", "recorder reading pcm...");
					readPrint = true;
				}
				// Each pass overwrites the shared buffer; the result is the number of shorts read,
				// and zero or a negative error code skips the block.
				int bufferReadResult = recorder.recorder.read(recorder.buffer, 0, recorder.buffer.length);
				if (bufferReadResult > 0) {
					if (AIConfig.getInstance().isAudioFormatMp3()) {
						// LameThread copies the array on enqueue, so the next read into
						// recorder.buffer does not change the queued chunk.
						recorder.lameThread.enqueue(recorder.buffer, bufferReadResult);
					}
					// Only the filled part is copied and turned into bytes for the non-MP3 writer,
					// the listener and the volume.
					short[] filteredBuffer = new short[bufferReadResult];
					System.arraycopy(recorder.buffer, 0, filteredBuffer, 0, bufferReadResult);
					byte[] buffer = PcmConverter.shortsToBytes(filteredBuffer);
					if (!AIConfig.getInstance().isAudioFormatMp3()) {
						recorder.audioThread.enqueue(buffer, buffer.length);
					}
					listener.callback(buffer, 0, buffer.length);

					// Energy sums the squares of the signed bytes, not of the 16-bit samples; for
					// example bytes 2 and -3 give 4 + 9 = 13, and an all-zero block gives 0, so
					// the volume becomes negative infinity.
					int energy = 0;
					for (int i = 0; i < buffer.length; i++) {
						energy += (buffer[i] * buffer[i]);
					}
					// Volume is 10 times log10 of the energy: energy 13 gives about 11.1.
					double volume = 10 * Math.log10(energy);
					listener.onRealTimeVolume(volume);
				}
			}
			// Null-checked because AIRecorder can release the recorder and set the field to null.
			if (recorder.recorder != null
					&& recorder.recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
				Log.d("AIRecorder", "recorder stopped");
				recorder.recorder.stop();
				StringBuilder answerStop = new StringBuilder();
				int lineIndexStop = Thread.currentThread()
						.getStackTrace()[recorder.medStackIndex]
						.getLineNumber();
				answerStop.append(className + "." + methodName).append(
						"(" + fileName + ":" + lineIndexStop + ")");
				CubeLogger.w(null, answerStop.append(" recorder stopped.")
						.toString());
			}
			if (recorder.recorder != null) {
				// Notifications are detached before the writer is told to finish.
				recorder.recorder.setRecordPositionUpdateListener(null, null);
			}
			// On this message LameThread encodes every queued chunk, flushes the encoder, closes
			// the file and quits its looper.
			if (AIConfig.getInstance().isAudioFormatMp3()) {
				Message.obtain(recorder.lameThread.getHandler(), LameThread.MSG_STOP)
						.sendToTarget();
			}
			else {
				Message.obtain(recorder.audioThread.getHandler(), 1).sendToTarget();
			}
			return;
		} catch (IllegalStateException e) {
			Log.e("AIRecorder", "error", e);
			StringBuilder answer = new StringBuilder();
			int lineIndex = Thread.currentThread().getStackTrace()[recorder.medStackIndex]
					.getLineNumber();
			answer.append(className + "." + methodName).append(
					"(" + fileName + ":" + lineIndex + ")");
			CubeLogger
					.w(null,
							answer.append(
									" recorder stop failed, recorder state illegal.")
									.toString());
			e.printStackTrace();
		} finally {
			Log.d("AIRecorder", "recorder release");
			StringBuilder msgFinally = new StringBuilder();
			int lineIndexFinally = Thread.currentThread()
					.getStackTrace()[recorder.medStackIndex]
					.getLineNumber();
			msgFinally.append(className + "." + methodName).append(
					"(" + fileName + ":" + lineIndexFinally + ")");
			CubeLogger.w(null, msgFinally.append(" recorder release.").toString());
			// Runs on every exit className, including the early error return.
			if (recorder.recorder != null) {
				recorder.recorder.release();
				recorder.recorder = null;
			}
		}
	}
}
