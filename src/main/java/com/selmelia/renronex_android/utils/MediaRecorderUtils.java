/*
 * Runs a record-then-replay microphone test on top of AudioTest and reports a volume level to a
 * listener. AudioTest calls back through TestResultInterface. While isLooping is set, each
 * finished recording or playback starts playback again, so the recording repeats until stopPlaying
 * clears the flag. getAmplitude, getAmplitudeEMA and volumeRunnable compute a smoothed level from
 * a MediaRecorder instead.
 */
package com.selmelia.renronex_android.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.selmelia.sessionroommodule.DeviceTest.AudioTest;
import com.selmelia.sessionroommodule.DeviceTest.TestResultInterface;
import com.renronex.utils.SDKLog;

import java.io.File;

public class MediaRecorderUtils implements TestResultInterface {
    private final String TAG = MediaRecorderUtils.class.getSimpleName();
    private static final double EMA_FILTER = 0.6;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;

    private CalculateVolumeListener volumeListener;
    private double mEMA = 0.0;
    private Handler handler;
    private int sampleInterval = 100;
    private String filePath;
    private boolean isLooping;
    private AudioTest audioTest;

    public interface CalculateVolumeListener {
        void onCalculateVolume(double volume);
    }

    public MediaRecorderUtils(CalculateVolumeListener volumeListener, String filePath, int sampleInterval){
        this.volumeListener = volumeListener;
        this.sampleInterval = sampleInterval;//ms
        this.filePath = filePath;
        isLooping = true;
        audioTest = new AudioTest(filePath,this);
        // The no-argument Handler binds to the constructing thread's Looper, so the object must be
        // built on a thread that has one.
        handler = new Handler();
    }

    public void startRecording() {
        audioTest.startRecord();
    }

    public void stopRecording() {
        audioTest.stopRecord();
    }

    public void startPlaying() {
        // Only sets the flag; playback begins when AudioTest reports that recording or a previous
        // playback has finished.
        isLooping = true;
    }

    public void stopPlaying() {
        // Cleared before stopping, so a finish callback that arrives later does not start playback
        // again.
        isLooping = false;
        try {
            if (audioTest!=null)audioTest.stopPlay();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public double getAmplitude() {
        double db = 0;
        if (mediaRecorder != null) {
            try {
                // Scales the raw maximum amplitude by 2700; the value stays 0 when there is no
                // recorder or the read throws.
                db = (mediaRecorder.getMaxAmplitude() / 2700.0);
            }catch (Exception ex){
                SDKLog.e(TAG,"Get media amplitude error: " + ex.toString());
            }
        }
        return db;
    }

    /* exponential moving average of the amplitude */
    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // The newest reading weighs 0.6 and the old average 0.4, so from 0, two readings of 1.0
        // give 0.6 and then 0.84.
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
        return mEMA;
    }

    /*for test*/
    public void deleteTestFile() {
        File file = new File(filePath);
        file.delete();
    }


    private Runnable volumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (volumeListener != null) {
                volumeListener.onCalculateVolume(getAmplitudeEMA());
            }
            // Once posted, the runnable reschedules itself every sampleInterval ms until its
            // callbacks are removed from the handler.
            handler.postDelayed(volumeRunnable, sampleInterval);
        }
    };

    @Override
    public void recordFinish() {
        if (isLooping) {
            Log.i(TAG, "play!!!!!!!");
            audioTest.startPlay();
        }
    }

    @Override
    public void playFinish() {
        if (isLooping) {
            Log.i(TAG, "play!!!!!!!");
            audioTest.startPlay();
        }
    }

    @Override
    public void audioVolume(int volume) {
        if (volumeListener != null) {
            // Linear mapping: 2000 gives 0 and 6000 gives 1.0, and raw values below 2000 go
            // negative.
            volumeListener.onCalculateVolume((volume-2000.0)/4000.0);
        }
    }
}
