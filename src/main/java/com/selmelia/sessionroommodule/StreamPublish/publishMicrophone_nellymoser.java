/*
 * Records mono 16-bit PCM from the microphone, resamples it and applies gain when needed, and
 * splits it into 512-byte chunks. Each chunk is encoded with FFmpegNDK using
 * AV_CODEC_ID_NELLYMOSER and emitted through fireOnAudioData. start launches two threads joined by
 * the concurrent queue audioRawData: the input worker reads AudioRecord and fills the queue, and
 * the output worker drains it, prefixes a header byte and stamps each packet with a duration. A
 * HandlerThread samples mAmplitude periodically and reports the peak through MicEvent. The
 * volatile isRunning flag drives both workers; close clears it and joins them before releasing the
 * recorder and the native context.
 */
package com.selmelia.sessionroommodule.StreamPublish;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.microphone.AbstractMicrophone;
import com.quanoria.uv.stream.support.MediaDataByteArray;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.ErrorMsgInterface;
import com.selmelia.sessionroommodule.FFmpegNDK;
import com.selmelia.sessionroommodule.TutorMeetConstants;
import com.selmelia.sessionroommodule.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class publishMicrophone_nellymoser extends AbstractMicrophone {

    /**
     * onMicAmplitudeChanged is called on the event thread and onAudioTimestampChagned on the
     * output worker thread.
     */
    public static interface MicEvent {
        void onMicAmplitudeChanged(double amplitude);

        void onAudioTimestampChagned(long timestamp);
    }

    private MicEvent mEvent;
    private Handler mEventHandler;
    private HandlerThread mEventThread;

    /**
     * mAmplitudes is only touched on the event thread, while mAmplitude is written by the input
     * worker and read there.
     */
    private List<Double> mAmplitudes;
    private double mAmplitude;

    private Thread inputWorker;
    private Thread outputWorker;
    /**
     * Static, so it is shared by all instances; the input worker closes any existing recorder
     * before creating its own.
     */
    public static AudioRecord audioRecord;
    /**
     * Muting only zeroes the reported amplitude and volume; audio is still queued, encoded and
     * sent.
     */
    public boolean isMute = false;
    private volatile boolean isRunning;

    public final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int minBufSize;
    private int sampleRate;
    private long audioPublishTime;
    public float gain = 1.0f;
    private boolean audioMutex = false;

    private byte[] audioBuffer;
    private int bufferIndex = 0;
    private int audioQueueSize = 4096;
    /**
     * minBufSize = 2048*2*3 = 12288 bytes per read, and the recorder is created with four times
     * that, 49152 bytes.
     */
    private int samples = 2048;
    private ByteBuffer audioNdkContext;
    private final int AV_CODEC_ID_NELLYMOSER = 86050;

    private int readBufSize;
    private Utils utils = new Utils();
    private boolean isFirstFrame = true;
    private ConcurrentLinkedQueue<byte[]> audioRawData = new ConcurrentLinkedQueue<>();
    /**
     * Milliseconds of audio published so far, derived from publishedBytes.
     */
    private long timestamp=0;
    private long publishedBytes = 0;
    /**
     * The rate used for encoding, header selection and timestamps; sampleRate is the capture rate,
     * and when the two differ each read is resampled.
     */
    private int publishSampleRate;

    public publishMicrophone_nellymoser() {
        audioBuffer = new byte[audioQueueSize];
        minBufSize = samples * 2 * 3;
    }

    public void setEvent(MicEvent event) {
        mEvent = event;
    }

    /**
     * If the device rejects the requested rate, capture falls back to the first rate from
     * getValidSampleRates while encoding still uses the requested one; if no rate works,
     * MIC_SAMPLE_RATE_FAIL is reported and no thread starts.
     */
    public void start(int audioSampleRate) {
        this.publishSampleRate = audioSampleRate;
        if (isValidSampleRate(publishSampleRate)) {
            sampleRate = publishSampleRate;
        } else {
            sampleRate = getValidSampleRates();
        }

        if (sampleRate > 0) {
            isRunning = true;
            inputWorker = new Thread(new AudioInputWorker(), "Audio Input");
            inputWorker.start();
            outputWorker = new Thread(new AudioOutputWorker(), "Audio Output");
            outputWorker.start();
            startEventThread();
        } else {
            if (Connection.listenerObject != null
                    && Connection.listenerObject.errorMsgInterface != null) {
                Connection.listenerObject.errorMsgInterface
                        .errorCode(ErrorMsgInterface.MIC_SAMPLE_RATE_FAIL);
            }
        }
    }

    /**
     * stop throws IllegalStateException when the recorder is not recording; it is caught so
     * release still runs.
     */
    private void closeAudioRecord() {
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    public void close() {
        // Workers stop by polling isRunning and are joined before the recorder and the native
        // context below are released.
        isRunning = false;
        isMute = false;
        try {
            if (inputWorker != null) {
                inputWorker.join();
            }
            if (outputWorker != null) {
                outputWorker.join();
            }
            inputWorker = null;
            outputWorker = null;
            // The event thread and the recorder are stopped only after both workers have finished.
            stopEventThread();
            closeAudioRecord();
            // The context is created by the output worker, so it is freed only after that thread
            // has been joined and no encode can still be running.
            if (audioNdkContext != null) {
                FFmpegNDK.NdkContextRelease(audioNdkContext);
                audioNdkContext = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Connection.DEBUG) {
            Log.d("sessionroommodule", "close publishMicrophone_nellymoser");
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isAudioDataDetected() {
        // Holds the result of the latest read, or the resampled length; a negative read error ends
        // the input loop.
        return readBufSize > 0;
    }

    public boolean isAudioDataPublished() {
        // True when a packet was emitted within the last 3000 ms.
        return System.currentTimeMillis() - audioPublishTime < 3000;
    }

    private boolean isValidSampleRate(int sampleRate) {
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                this.channelConfig, this.audioFormat);
        // getMinBufferSize returns a negative error code for unsupported parameters.
        return bufferSize > 0;
    }

    private int getValidSampleRates() {
        // Rates are tried in this order; the first accepted one wins, and -1 means none worked.
        int[] rate = {16000, 44100, 22050, 11025,  8000};
        for (int i = 0; i < rate.length; i++) {
            int bufferSize = AudioRecord.getMinBufferSize(rate[i],
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize > 0) {
                return rate[i];
            }
        }
        return -1;
    }

    private void startEventThread() {
        mAmplitudes = new ArrayList<Double>();
        mEventThread = new HandlerThread("publishMicrophone_nellymoser");
        mEventThread.start();
        mEventHandler = new Handler(mEventThread.getLooper());
        // The first tick runs after 1000 ms and reschedules itself every DETECT_MIC_ACT_FREQ ms
        // before doing its work. With a 100 ms period, 10 samples are collected and their peak is
        // reported once per second.
        mEventHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int AMPLITUDE_COUNT = 1000 / TutorMeetConstants.DETECT_MIC_ACT_FREQ;
                mEventHandler.postDelayed(this,
                        TutorMeetConstants.DETECT_MIC_ACT_FREQ);
                mAmplitudes.add(mAmplitude);
                if (mAmplitudes.size() == AMPLITUDE_COUNT) {
                    double max_amplitude = 0;
                    for (double amplitude : mAmplitudes) {
                        if (max_amplitude < amplitude) {
                            max_amplitude = amplitude;
                        }
                    }
                    mAmplitudes.clear();
                    if (mEvent != null) {
                        mEvent.onMicAmplitudeChanged(isMute ? 0
                                : max_amplitude);
                    }
                }
            }
        }, 1000);
    }

    private void stopEventThread() {
        if (mEventHandler != null) {
            // Passing null removes every pending callback, which ends the self-rescheduling tick.
            mEventHandler.removeCallbacksAndMessages(null);
        }
        if (mEventThread != null) {
            mEventThread.quit();
        }
    }

    /**
     * Averages the absolute values of individual bytes, not of 16-bit samples, e.g. bytes {-4, 2}
     * give 3.0.
     */
    private double calculateAmplitude(int bufferReadSize, byte[] buffer) {
        double sum = 0;
        for (int i = 0; i < bufferReadSize; i++) {
            sum += Math.abs(buffer[i]);
        }
        return bufferReadSize > 0 ? sum / bufferReadSize : 0;
    }

    /**
     * Maps the publish rate to the header byte put in front of each encoded packet; rates not
     * listed get the same byte as 16000.
     */
    private byte getNellymoserHeader(int sampleRate) {
        byte header;
        switch (sampleRate) {
            case 5512:
                header = 98;
                break;
            case 8000:
                header = 82;
                break;
            case 11025:
                header = 102;
                break;
            case 16000:
                header = 66;
                break;
            case 22050:
                header = 106;
                break;
            case 44100:
                header = 110;
                break;
            default:
                header = 66;
                break;
        }
        return header;
    }

    private class AudioOutputWorker implements Runnable {

        @Override
        public void run() {
            if (Connection.DEBUG)
                Log.d("sessionroommodule", "enter AudioOutputWorker in publishMicrophone_nellymoser");
            FFmpegNDK.init();
            // The context is created on this thread before the loop, and close frees it only after
            // this thread ends.
            audioNdkContext = FFmpegNDK.encodeNdkContextInit(AV_CODEC_ID_NELLYMOSER);
            while (isRunning) {
                while (audioRawData.size() > 0 && isRunning) {
                    byte[] audioBuff = audioRawData.poll();
                    // A direct buffer twice the size of the chunk is passed to the encoder as
                    // output space.
                    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(audioBuff.length * 2);
                    byte[] output = FFmpegNDK.audioencode(audioNdkContext, audioBuff, byteBuffer, publishSampleRate);
                    byte[] outData = new byte[output.length + 1];
                    outData[0] = getNellymoserHeader(publishSampleRate);
                    System.arraycopy(output, 0, outData, 1, output.length);
                    // The first packet has duration 0 and is not counted in publishedBytes, so
                    // timing starts from the second packet.
                    if (isFirstFrame) {
                        fireOnAudioData(new MediaDataByteArray(0, new ByteArray(outData)));
                        isFirstFrame = false;
                    } else {
                        // Durations follow the publish rate and are derived from the running byte
                        // count, so fractional milliseconds carry over instead of drifting.
                        long prevTimestamp = timestamp;
                        publishedBytes += audioBuff.length;
                        // At 16000 Hz each 512-byte chunk is 256 samples: 512*1000/32000 = 16 ms.
                        // At 44100 Hz the totals are 5 ms, then 1024000/88200 = 11 ms, giving
                        // durations of 5 and 6. Padding zeros in a short last chunk also count,
                        // because audioBuff is always 512 bytes.
                        timestamp = publishedBytes * 1000 / (publishSampleRate * 2L);
                        int rTime = (int) (timestamp - prevTimestamp);
                        fireOnAudioData(new MediaDataByteArray(rTime, new ByteArray(outData)));
                    }
                    audioPublishTime = System
                            .currentTimeMillis();
                    // mEvent is used here without a null check, so setEvent has to be called
                    // before start.
                    mEvent.onAudioTimestampChagned(timestamp);
                }
                try {
                    // Waits 1 ms between checks while the queue is empty.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (Connection.DEBUG) Log.d("sessionroommodule", "leave AudioOutputWorker in publishMicrophone_nellymoser");
        }
    }

    private class AudioInputWorker implements Runnable {

        @Override
        public void run() {
            if (Connection.DEBUG)
                Log.d("sessionroommodule", "enter AudioInputWorker in publishMicrophone_nellymoser");

            // The static recorder may still exist from an earlier run, so it is released before a
            // new one is created.
            closeAudioRecord();
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig, audioFormat, minBufSize * 4);

            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Echo cancellation is attached to this recorder's audio session.
                    utils.enableEchoCanceler(audioRecord.getAudioSessionId());
                }
                int buf_size = 0;
                byte[] input;

                // If recording cannot start, clearing isRunning ends both worker loops.
                try {
                    audioRecord.startRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    isRunning = false;
                }

                while (isRunning) {
                    input = new byte[minBufSize];

                    readBufSize = audioRecord.read(input, 0, input.length);
                    buf_size = readBufSize;

                    // A negative read is an error code and leads to MIC_READ_FAIL.
                    if (readBufSize >= 0) {
                        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(readBufSize);
                        if (sampleRate != publishSampleRate) {
                            // The resampled bytes are written into byteBuffer, and buf_size and
                            // readBufSize become the returned length.
                            buf_size = FFmpegNDK.pcmresample(input, byteBuffer, sampleRate, publishSampleRate);
                            input = Arrays.copyOfRange(byteBuffer.array(), 0, buf_size);
                            readBufSize = buf_size;
                        }

                        //  for amplitude
                        mAmplitude = calculateAmplitude(readBufSize, input);

                        // apply gain to 16-bit little-endian samples
                        for (int i = 0; i < readBufSize && gain != 1; ) {
                            // A sample is built from the low byte (masked) and the high byte
                            // (sign-extended), e.g. 0x10, 0xFF gives -240; with gain 2 this is
                            // -480. Results are clamped to the 16-bit range, and others add 0.5
                            // and are truncated toward zero.
                            if (gain != 1) {
                                float sample = (float) (input[i] & 0xff | input[i + 1] << 8);
                                sample *= gain;

                                if (sample >= 32767.0f) {
                                    input[i] = (byte) 0xFF;
                                    input[i + 1] = 0x7F;
                                } else if (sample <= -32768.0f) {
                                    input[i] = 0;
                                    input[i + 1] = (byte) 0x80;
                                } else {
                                    int s = (int) (0.5f + sample);
                                    input[i] = (byte) (s & 0xFF);
                                    input[i + 1] = (byte) (s >> 8 & 0xFF);
                                }
                                i += 2;
                            }
                        }

                        // The volume is taken after gain has been applied; when muted, 0 is
                        // reported instead.
                        if (Connection.listenerObject != null
                                && Connection.listenerObject.publishInterface != null) {
                            if (isMute) {
                                Connection.listenerObject.publishInterface
                                        .audioVoice(0);
                            } else {
                                Connection.listenerObject.publishInterface
                                        .audioVoice(utils.getVolume(readBufSize,
                                                input));
                            }
                        }
                        // Splits the data into 512-byte chunks and zero-pads the last partial one,
                        // e.g. 1000 bytes gives ceil(1000/512) = 2 chunks: one full chunk and one
                        // with 488 data bytes followed by 24 zeros.
                        for (int i = 0; i < Math.ceil(buf_size / 512.0f); i++) {
                            if (buf_size - i * 512 < 512) {
                                byte[] tmp = Arrays.copyOfRange(input, i * 512, buf_size);
                                byte[] tmp_data = new byte[512];
                                System.arraycopy(tmp, 0, tmp_data, 0, tmp.length);
                                audioRawData.add(tmp_data);
                            } else {
                                audioRawData.add(Arrays.copyOfRange(input, i * 512, (i + 1) * 512));
                            }
                        }
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (Connection.listenerObject != null
                                && Connection.listenerObject.errorMsgInterface != null) {
                            Connection.listenerObject.errorMsgInterface
                                    .errorCode(ErrorMsgInterface.MIC_READ_FAIL);
                        }
                        isRunning = false;
                        break;
                    }
                }
                if (Connection.DEBUG)
                    Log.d("sessionroommodule", "leave AudioInputWorker in publishMicrophone_nellymoser");
            } else {
                // A recorder that fails to initialize reports MIC_INITIAL_FAIL, and clearing
                // isRunning also ends the output worker.
                if (Connection.listenerObject != null
                        && Connection.listenerObject.errorMsgInterface != null) {
                    Connection.listenerObject.errorMsgInterface
                            .errorCode(ErrorMsgInterface.MIC_INITIAL_FAIL);
                }
                isRunning = false;
            }
        }
    }
}
