/*
 * Decodes Nellymoser audio packets whose first byte carries the rate, sample size and channel
 * flags, and plays the result on a background thread. StreamPlayer calls setCodec once and then
 * decode for each packet. decode only queues the packet. The PlayAudio thread, started by the
 * constructor, drains audioOutput, strips the flag byte, decodes through the native FFmpegNDK
 * context and writes PCM to trackplayer. The queue is shared by the caller's thread and PlayAudio,
 * and both advance streamPlayer.audioTimestamp for every frame they consume or discard, so the
 * clock moves even when audio is dropped.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.os.Build;
import android.util.Log;

import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.FFmpegNDK;
import com.selmelia.sessionroommodule.Playback.PlaybackConnection;
import com.selmelia.sessionroommodule.TutorMeetConstants;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NellymoserDecoder extends AudioDecoder{
    /**
     * Unbounded concurrent queue of raw packets. decode trims it to AUDIO_MAX_QUEUE_SIZE unless
     * isReview is set.
     */
    public ConcurrentLinkedQueue<AudioFrame> audioOutput = new ConcurrentLinkedQueue<>(); //AudioFrame
    private final int AV_CODEC_ID_NELLYMOSER = 86050;
    private ByteBuffer audioNdkContext;
    /**
     * One queued packet, including its flag byte, with either an absolute timestamp or, when
     * timestamp is -1, an increment rTime to add to the running audio clock.
     */
    public class AudioFrame{
        byte[] frame = null;
        int rTime = 0;
        long timestamp = -1;
        public AudioFrame(byte[] frame, int rTime, long timestamp){
            this.frame = frame;
            this.rTime = rTime;
            this.timestamp = timestamp;
        }
    }
    private Thread playAudio;
    /**
     * Rates picked by bits 2 and 3 of the flag byte when its high nibble is 0x60.
     */
    private final int[] frequency = {5512, 11025, 22050, 44100};
    private StreamPlayer streamPlayer;
    private int DECODE_QUEUE_SIZE = 448;
    private int AUDIO_MAX_QUEUE_SIZE = 36;
    /**
     * Offset in the decoded buffer where copying of PCM starts; PlayAudio sets it to 0 below API
     * 21.
     */
    private int DECODE_QUEUE_START_INDEX = 4;
    private boolean isReview = false;
    /**
     * Both constructors start PlayAudio at once; it idles until audioOutput has frames.
     */
    public NellymoserDecoder(){
        playAudio = new Thread(new PlayAudio(), "NellymoserDecoder");
        playAudio.start();
    }
    public NellymoserDecoder(boolean isReview, StreamPlayer streamPlayer){
        this.isReview = isReview;
        this.streamPlayer = streamPlayer;
        playAudio = new Thread(new PlayAudio(), "NellymoserDecoder");
        playAudio.start();
    }
    @Override
    protected void setCodec(byte[] input) {
        // Runs only once per instance; later calls keep the first configuration and native
        // context.
        if(audioNdkContext == null) {
            boolean is16Bit = false;
            boolean isStereo = false;
            // Bit 1 of the flag byte selects 16-bit samples and bit 0 selects stereo, so 0x6E
            // gives 16-bit mono.
            if ((input[0] & 0x02) == 0x02) {
                is16Bit = true;
            }
            if ((input[0] & 0x01) == 0x01) {
                isStereo = true;
            }
            // High nibble 0x50 means 8000 Hz, 0x40 means 16000 Hz, and 0x60 takes the rate from
            // frequency; for 0x6E, (0x0E & 0x0C) >> 2 = 3 selects 44100. Any other nibble skips
            // initialTrackPlayer but still creates the native context.
            if ((input[0] & 0xF0) == 0x50) {
                initialTrackPlayer(8000, is16Bit, isStereo);
            } else if ((input[0] & 0xF0) == 0x40) {
                initialTrackPlayer(16000, is16Bit, isStereo);
            } else if ((input[0] & 0xF0) == 0x60) {
                int index = (input[0] & 0x0C) >> 2;
                initialTrackPlayer(frequency[index], is16Bit, isStereo);
            }
            audioNdkContext = FFmpegNDK.NdkContextInit(AV_CODEC_ID_NELLYMOSER);
        }
    }

    @Override
    protected boolean isSampleRateChanged(byte[] input) {
        // Starts as true, so any other high nibble counts as a change. It becomes false only when
        // the rate the byte encodes equals sampleRate, e.g. a 0x5_ byte with sampleRate 8000.
        boolean change = true;
        if ((input[0] & 0xF0) == 0x50) {
            if(sampleRate == 8000){
                change = false;
            }
        } else if ((input[0] & 0xF0) == 0x40) {
            if(sampleRate == 16000){
                change = false;
            }
        } else if ((input[0] & 0xF0) == 0x60) {
            int index = (input[0] & 0x0C) >> 2;
            if(sampleRate == frequency[index]){
                change = false;
            }
        }
        return change;
    }

    @Override
    protected void decode(byte[] input, int rTime, long timestamp){
        AudioFrame audioFrame = new AudioFrame(input, rTime, timestamp);
        audioOutput.add(audioFrame);
        // When more than 36 frames wait and isReview is false, the oldest frame is discarded so
        // playback doesn't fall behind. Its timing is still applied so the audio clock stays in
        // step.
        if(audioOutput.size() > AUDIO_MAX_QUEUE_SIZE && !isReview) {
            AudioFrame dropFrame = audioOutput.poll();
            if(dropFrame.timestamp != -1) {
                streamPlayer.audioTimestamp = dropFrame.timestamp;
            }else{
                streamPlayer.audioTimestamp += dropFrame.rTime;
            }
            if(Connection.DEBUG)
                Log.d("sessionroommodule", "Drop audio frame, and queue size is " + audioOutput.size());
        }
    }

    @Override
    protected void release() {
        // Waits up to two seconds for PlayAudio to leave its loop, which it does only once
        // isPlaying is false, then empties the queue.
        try{
            playAudio.join(2000);
            audioOutput.clear();
        }catch (InterruptedException e){
            e.printStackTrace();
        }
        // The native context exists only after setCodec has run.
        if(audioNdkContext != null){
            FFmpegNDK.NdkContextRelease(audioNdkContext);
        }
    }

    @Override
    public void clearBuffer() {
        Log.d("sessionroommodule", "NellymoserDecoder clearBuffer");
        // Flushes audio already handed to the track, then drains the queue and applies each
        // discarded frame's timing, so audioTimestamp ends at the last dropped frame.
        if(trackplayer != null)
            trackplayer.flush();
        while(audioOutput.size() > 0) {
            AudioFrame audioFrame = audioOutput.poll();
            if (audioFrame != null) {
                if (audioFrame.timestamp != -1) {
                    streamPlayer.audioTimestamp = audioFrame.timestamp;
                } else {
                    streamPlayer.audioTimestamp += audioFrame.rTime;
                }
            }
        }

    }


    @Override
    public void pause() {
        isPause = true;
        trackplayer.pause();
    }

    @Override
    public void resume() {
        isPause= false;
        trackplayer.play();
    }

    private class PlayAudio implements Runnable{
        @Override
        public void run() {
            // Polls every millisecond until isPlaying turns false. While paused, the next frame
            // stays queued and the pause is checked every 10 ms.
            while(isPlaying) {
                if (audioOutput.size() > 0 && isPlaying) {
                    while(isPause && isPlaying){
                        try {
                            Thread.sleep(10);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                    // In isReview mode, for the presenter stream with a listener and a video
                    // decoder present, reports audioByteNum / 2 / playSampleRate with integer
                    // division; 176400 bytes at 44100 reports 2.
                    if(streamPlayer.isReview && (PlaybackConnection.listenerObject != null) && (PlaybackConnection.listenerObject.playbackInterface != null) && streamPlayer.videoDecoder != null && streamPlayer.publishName.contains(TutorMeetConstants.PRESENTER_VIDEO_NAME)) {
                        PlaybackConnection.listenerObject.playbackInterface.updateTimer((int) (audioByteNum / 2 / playSampleRate));
                    }
                    AudioFrame audioFrame = audioOutput.poll();
                    // Null means another thread, such as clearBuffer or the drop in decode,
                    // emptied the queue after the size check.
                    if(audioFrame == null){
                        if(Connection.DEBUG)
                            Log.d("sessionroommodule", "no audioFrame");
                        continue;
                    }
                    // Below API 21, the decoded audio is copied from offset 0 instead of 4.
                    if(Build.VERSION.SDK_INT < 21) {
                        DECODE_QUEUE_SIZE = 0;
                        DECODE_QUEUE_START_INDEX = 0;
                    }
                    final byte[] input = audioFrame.frame;
                    // Drops the flag byte; the rest is the codec payload.
                    byte[] audio_in  = Arrays.copyOfRange(input, 1, input.length);
                    // Capacity is eight bytes per input byte times the rate ratio rounded up. A
                    // 64-byte payload at sampleRate 8000 played at 44100 gets 64 * 8 *
                    // ceil(5.5125) = 3072 bytes.
                    ByteBuffer audio_out = ByteBuffer.allocateDirect(audio_in.length * 8 * (int)Math.ceil((float)playSampleRate/sampleRate));
                    int buf_size = FFmpegNDK.audiodecode(audioNdkContext, audio_in, audio_out, sampleRate, playSampleRate);
                    // buf_size is the decoded byte count, taken starting at
                    // DECODE_QUEUE_START_INDEX.
                    byte[] output = Arrays.copyOfRange(audio_out.array(), DECODE_QUEUE_START_INDEX, DECODE_QUEUE_START_INDEX+buf_size);
                    ((Buffer) audio_out).clear();
                    // Running byte count feeding the timer update above; StreamPlayer.clearTimer
                    // resets it.
                    audioByteNum += output.length;
                    // A timestamp of -1 marks a relative frame whose rTime is added; otherwise the
                    // clock jumps to the absolute value.
                    if(audioFrame.timestamp != -1){
                        streamPlayer.audioTimestamp = audioFrame.timestamp;
                    }else{
                        streamPlayer.audioTimestamp += audioFrame.rTime;
                    }
                    if(Connection.DEBUG_STREAMING)
                        Log.d("sessionroommodule", "[display][" + streamPlayer.publishName + "] audioTimestamp: " + streamPlayer.audioTimestamp);
                    try {
                        // Any exception from write is ignored, so the loop goes on to the next
                        // frame.
                        trackplayer.write(amplify(output), 0, output.length);
                    } catch(Exception e){ }
                }
                try {
                    Thread.sleep(1);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
            if(Connection.DEBUG)
                Log.d("sessionroommodule", "PlayAudio Finish");
        }
    }
}
