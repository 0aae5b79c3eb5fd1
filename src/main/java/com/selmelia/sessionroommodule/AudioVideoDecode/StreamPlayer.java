/*
 * Receives encoded audio and video packets for one published stream, picks a decoder for each kind
 * from the packet's first byte, and hands packets on with their timing. addAudioData and
 * addVideoData copy packet bytes into two concurrent queues. The AudioProcessing and
 * VideoProcessing threads started in Init poll those queues every 10 ms, create decoders lazily
 * and forward each packet. Packets no decoder takes only advance audioTimestamp or videoTimestamp.
 * release stops both threads before releasing the decoders, and pause, resume and clearBuffer
 * forward to whichever decoders exist.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import com.quanoria.uv.stream.MediaData;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.FFmpegNDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StreamPlayer {
    /**
     * A queued packet. A timestamp of -1 marks a relative packet whose rtime is added to the
     * running clock instead of replacing it.
     */
    private class AVFrame{
        public byte[] data;
        public int rtime;
        public long timestamp;
        public AVFrame(byte[] data, int rtime, long timestamp){
            this.data = data;
            this.rtime = rtime;
            this.timestamp = timestamp;
        }
    }
    /**
     * Created by AudioProcessing from the first recognised packet. It is replaced when
     * isSampleRateChanged reports a new rate for a 0x4, 0x5 or 0x6 packet.
     */
    public AudioDecoder audioDecoder;
    public VideoDecoder videoDecoder;
    private SurfaceView videoView;
    public boolean isReview = false;
    /**
     * Clocks of the last consumed or dropped packet in each stream. NellymoserDecoder also writes
     * audioTimestamp.
     */
    public long audioTimestamp = 0;
    public long videoTimestamp = 0;
    private Thread videoProcessing, audioProcessing;
    private ConcurrentLinkedQueue<AVFrame> audioArray = new ConcurrentLinkedQueue<>(); // AVFrame
    private ConcurrentLinkedQueue<AVFrame> videoArray = new ConcurrentLinkedQueue<>(); // AVFrame
    /**
     * Cleared only by release; both processing loops stop at their next check.
     */
    private boolean isPlaying = true;
    private boolean isPause = false;
    public String publishName;
    /**
     * Same object as this. It is passed to decoders so they can update the clocks and read
     * publishName and isReview.
     */
    private StreamPlayer streamPlayer;

    public StreamPlayer(){
        Init();
    }

    public StreamPlayer(boolean isReview, String publishName){
        this.isReview = isReview;
        this.publishName = publishName;
        Init();
    }

    private void Init(){
        // Native init runs before either thread starts, and those threads may create FFmpeg-backed
        // decoders.
        FFmpegNDK.init();
        streamPlayer = this;
        videoProcessing = new Thread(new VideoProcessing(), "VideoProcessing");
        videoProcessing.start();
        audioProcessing = new Thread(new AudioProcessing(), "AudioProcessing");
        audioProcessing.start();

    }

    /**
     * The stored view is also given to decoders that VideoProcessing creates later; an existing
     * decoder switches at once.
     */
    public void attachVideoView(SurfaceView videoView){
        this.videoView = videoView;
        if(videoDecoder != null){
            videoDecoder.attachVideoView(videoView);
        }
    }

    /**
     * Copies the bytes available on the packet's stream into a new array, so the queue holds its
     * own data. On IOException the packet is not queued.
     */
    public void addAudioData(MediaData media, int rtime, long timestamp){
        try {
            InputStream in = media.read();
            byte [] buf = new byte[in.available()];
            in.read(buf);
            audioArray.offer(new AVFrame(buf, rtime, timestamp));
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public void addVideoData(MediaData media, int rtime, long timestamp){
        try{
            InputStream in = media.read();
            byte [] buf = new byte[in.available()];
            in.read(buf);
            videoArray.offer(new AVFrame(buf, rtime, timestamp));
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public void clearBuffer(){
        if(Connection.DEBUG){
            Log.d("sessionroommodule", publishName + ": clearBuffer " +
                    "audioArray:  " +  audioArray.size() + ", videoArray: " + videoArray.size());
        }
        // Drains each queue so the clocks end at the last discarded packet. From a clock of 1000,
        // two packets with timestamp -1 and rtime 23 leave it at 1046. Any exception ends the
        // clearing silently.
        try {
            while(audioArray.size() > 0){
                AVFrame audioFrame = audioArray.remove();
                if(audioFrame.timestamp != -1){
                    audioTimestamp = audioFrame.timestamp;
                }else {
                    audioTimestamp += audioFrame.rtime;
                }
            }
            while (videoArray.size() > 0){
                AVFrame videoFrame = videoArray.remove();
                if(videoFrame.timestamp != -1){
                    videoTimestamp = videoFrame.timestamp;
                }else {
                    videoTimestamp += videoFrame.rtime;
                }
            }
            audioArray.clear();
            videoArray.clear();
            // Decoders then drop their own buffered data.
            if (videoDecoder != null)
                videoDecoder.clearBuffer();
            if (audioDecoder != null)
                audioDecoder.clearBuffer();
        }catch (Exception e){ }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void release(){
        // Both loops check isPlaying on each pass. Each join waits at most two seconds, so release
        // can return while a thread is still finishing.
        isPlaying = false; // stop processing frame
        try{
            audioProcessing.join(2000);
            videoProcessing.join(2000);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
        audioArray.clear();
        videoArray.clear();
        // Decoders are released after the threads have had time to stop. They are then set to
        // null, so later pause, resume and clearBuffer calls skip them.
        if(audioDecoder != null){
            audioDecoder.doRelease();
            audioDecoder = null;
        }
        if(videoDecoder != null){
            videoDecoder.doRelease();
            videoDecoder = null;
        }
        if(Connection.DEBUG)
            Log.d("sessionroommodule", "release video and audio");
    }

    public void pause(){
        // isPause holds both processing loops before they take another packet; the decoders pause
        // their own playback.
        isPause = true;
        if(audioDecoder != null){
            audioDecoder.pause();
        }
        if(videoDecoder != null){
            videoDecoder.pause();
        }
    }
    public void resume(){
        isPause = false;
        if(audioDecoder != null){
            audioDecoder.resume();
        }
        if(videoDecoder != null){
            videoDecoder.resume();
        }
    }

    public void clearTimer(){
        // Resets the byte count from which NellymoserDecoder reports elapsed time.
        if(audioDecoder != null){
            audioDecoder.audioByteNum = 0;
        }
    }


    private class VideoProcessing implements Runnable{
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void run() {
            // Each pass waits while paused, handles at most one packet and then sleeps 10 ms, so
            // at most about 100 video packets per second are taken.
            while(isPlaying){
                while(isPause && isPlaying){
                    try{
                        Thread.sleep(10);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
                if(!videoArray.isEmpty() && isPlaying){
                    try {
                        AVFrame videoFrame = videoArray.poll();
                        if(videoFrame == null)
                            continue;
                        boolean videohasData = false;
                        byte[] input = videoFrame.data;
                        if(input != null) {
                            // A first byte of 0x12, 0x22 or 0x32 selects FFmpegFLV1Decoder, and
                            // 0x17 or 0x27 selects FFmpegH264Decoder. The decoder is made once, so
                            // later packets go to it whatever codec their first byte names.
                            if ((input[0] == 0x12) || (input[0] == 0x22) || (input[0] == 0x32)) {
                                if (videoDecoder == null) {
                                    videoDecoder = new FFmpegFLV1Decoder(streamPlayer);
                                    videoDecoder.attachVideoView(videoView);
                                }
                                videohasData = true;
                            } else if ((input[0] == 0x17) || (input[0] == 0x27)) {
                                if (videoDecoder == null) {
                                    videoDecoder = new FFmpegH264Decoder(streamPlayer);
                                    videoDecoder.attachVideoView(videoView);
                                }
                                videohasData = true;
                            }
                            // set w/h
                            if(videoDecoder != null && videoView != null){
                                videoDecoder.width = videoView.getWidth();
                                videoDecoder.height = videoView.getHeight();
                            }
                        }
                        // Unrecognised first bytes and null data are not decoded but still advance
                        // videoTimestamp. An empty array throws on input[0]; the exception is
                        // printed and the packet is lost without moving the clock.
                        if(videohasData){
                            if(videoDecoder != null)
                                videoDecoder.doDecode(input, videoFrame.rtime, videoFrame.timestamp);
                        }else{
                            if(videoFrame.timestamp != -1){
                                videoTimestamp = videoFrame.timestamp;
                            }else{
                                videoTimestamp += videoFrame.rtime;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                try{
                    Thread.sleep(10);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
            if(Connection.DEBUG)
                Log.d("sessionroommodule", "leave videoprocessng, isPlaying: " + isPlaying);
        }
    }

    private class AudioProcessing implements Runnable{
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void run() {
            while(isPlaying){
                while(isPause && isPlaying){
                    try{
                        Thread.sleep(10);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
                // Unlike the video loop, this check also requires isPause to be false.
                if(!audioArray.isEmpty() && isPlaying && !isPause){
                    try {
                        AVFrame audioFrame = audioArray.poll();

                        boolean audiohasData = false;
                        byte[] input = audioFrame.data;
                        // Empty packets skip codec detection and only advance audioTimestamp.
                        if(input.length > 0) {
                            // A high nibble of 0x5, 0x4 or 0x6 selects Nellymoser; setCodec reads
                            // the rate and format from the same byte.
                            if(((input[0] & 0xF0) == 0x50) || ((input[0] & 0xF0) == 0x40) || ((input[0] & 0xF0) == 0x60)){
                                if (audioDecoder == null) {
                                    audioDecoder = new NellymoserDecoder(isReview, streamPlayer);
                                    audioDecoder.setCodec(input);
                                }else{
                                    // A rate change replaces the decoder with a new one whose
                                    // thread starts immediately; the previous instance is
                                    // released first.
                                    if(audioDecoder.isSampleRateChanged(input)){
                                        audioDecoder.doRelease();
                                        audioDecoder = new NellymoserDecoder(isReview, streamPlayer);
                                        audioDecoder.setCodec(input);
                                    }
                                }
                                audiohasData = true;
                            }else if((input[0] & 0xA0) == 0xA0){
                                if (audioDecoder == null) {
                                    audioDecoder = new AACDecoder(streamPlayer);
                                    audioDecoder.setCodec(input);
                                }
                                audiohasData = true;
                            }
                        }
                        if(audiohasData){
                            if(audioDecoder != null)
                                audioDecoder.decode(input, audioFrame.rtime, audioFrame.timestamp);
                        }else{
                            if(audioFrame.timestamp != -1){
                                audioTimestamp = audioFrame.timestamp;
                            }else{
                                audioTimestamp += audioFrame.rtime;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                try{
                    Thread.sleep(10);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }

}
