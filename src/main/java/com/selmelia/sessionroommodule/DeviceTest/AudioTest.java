/*
 * Records the microphone as raw 16-bit little-endian mono PCM at 16 kHz into a file on one
 * background thread, and plays that file back on another. startRecord and startPlay each start one
 * worker guarded by a volatile flag that stopRecord or stopPlay clears. The worker checks the flag
 * once per block, so a stop takes effect after the block in progress. The listener gets the peak
 * level of every recorded block, then recordFinish, and playFinish when playback ends without
 * stopPlay.
 */
package com.selmelia.sessionroommodule.DeviceTest;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The microphone and headset test: records the microphone to a file (16 kHz mono PCM), reporting
 * the loudest sample of each block, and plays the file back.
 */
public class AudioTest {
    private static final int RATE = 16000;
    private final String filePath;
    private final TestResultInterface listener;
    /**
     * Volatile so the worker threads see a stop made from another thread; each flag is set before
     * its thread starts, so a repeated start call returns at once.
     */
    private volatile boolean recording;
    private volatile boolean playing;

    public AudioTest(String filePath, TestResultInterface listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public void startRecord() {
        if (recording) return;
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "AudioTest-record").start();
    }

    public void stopRecord() {
        recording = false;
    }

    public void startPlay() {
        if (playing) return;
        playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "AudioTest-play").start();
    }

    public void stopPlay() {
        playing = false;
    }

    private void record() {
        // Buffer size in bytes, at least 2048: with 2048 the block holds 1024 samples, 64 ms of
        // audio at 16 kHz.
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        AudioRecord recorder = null;
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
            // Half the byte size in samples, so bytes has room for two bytes per sample read.
            short[] block = new short[size / 2];
            byte[] bytes = new byte[size];
            while (recording) {
                int n = recorder.read(block, 0, block.length);
                // A zero or negative count from read ends the recording as if it had been stopped.
                if (n <= 0) break;
                int max = 0;
                for (int i = 0; i < n; i++) {
                    // Peak of the block, 0 to 32768, because abs works on the sample widened to
                    // int.
                    max = Math.max(max, Math.abs(block[i]));
                    // Low byte first (little-endian), the byte order play later passes back to
                    // AudioTrack.
                    bytes[2 * i] = (byte) block[i];
                    bytes[2 * i + 1] = (byte) (block[i] >> 8);
                }
                out.write(bytes, 0, 2 * n);
                listener.audioVolume(max);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("AudioTest", "recording failed", e);
        } finally {
            if (recorder != null) recorder.release();
            // Cleared here as well, so an ended or failed recording can be started again.
            recording = false;
        }
        // Reached after every recording, including one that failed.
        listener.recordFinish();
    }

    private void play() {
        int size = Math.max(AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        AudioTrack track = null;
        try (FileInputStream in = new FileInputStream(filePath)) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.play();
            byte[] buf = new byte[size];
            // Writes each chunk as it is read; the loop stops at end of file or once stopPlay
            // clears the flag.
            for (int n; playing && (n = in.read(buf)) > 0; ) track.write(buf, 0, n);
        } catch (IOException | RuntimeException e) {
            Log.e("AudioTest", "playback failed", e);
        } finally {
            if (track != null) track.release();
            // Still true only if the loop ran out of data or failed, so playback ended by stopPlay
            // gets no playFinish.
            boolean finished = playing;
            playing = false;
            if (finished) listener.playFinish();
        }
    }
}
