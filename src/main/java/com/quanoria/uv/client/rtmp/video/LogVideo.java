/*
 * Writes each video callback as one "LogVideo#on..." line to a print stream, or to System.out when
 * null is given. Audio and video frames are described by the media data helper using separate
 * counters, and only frames it describes are printed and counted.
 */
package com.quanoria.uv.client.rtmp.video;

import com.quanoria.uv.client.rtmp.MediaDataFactory;
import com.quanoria.uv.stream.MediaData;

import java.io.PrintStream;

/**
 * This class prints video events to a print stream (the console by
 * default).
 * 
 */
public final class LogVideo extends AbstractVideo {

    private int audioCount = 0;
    private int videoCount = 0;

    private final PrintStream out;

    /**
     * Constructor.
     */
    public LogVideo() {
        this(null);
    }

    /**
     * Constructor.
     * 
     * @param out output stream
     */
    public LogVideo(final PrintStream out) {
        this.out = out == null ? System.out : out;
    }

    private void printEvent(final String name) {
        out.println("LogVideo#on" + name);
    }

    @Override
    public void clear() {
        printEvent("Clear");
    }

    @Override
    public void clearPlayBuffer() {
        printEvent("ClearPlayBuffer");
    }

    @Override
    public void onAudioData(final MediaData audioData) {
        // audioCount counts audio frames printed so far, not frames received, since it grows only
        // when a description comes back.
        final String description = MediaDataFactory.getAudioDataDescription(audioData, audioCount);

        if (description != null) {
            printEvent(description);
            audioCount++;
        }
    }

    @Override
    public void onCuePoint(final Object cuePoint) {
        printEvent("CuePoint: " + cuePoint);
    }

    @Override
    public void onFlvData(final MediaData flvData) {
        // The printed text comes from the MediaData's toString.
        printEvent("FlvData: " + flvData);
    }

    @Override
    public void onMetaData(final Object metadata) {
        printEvent("MetaData: " + metadata);
    }

    @Override
    public void onVideoData(final MediaData videoData) {
        // Same rule as audio but with its own counter, so audio and video numbering are
        // independent.
        final String description = MediaDataFactory.getVideoDataDescription(videoData, videoCount);

        if (description != null) {
            printEvent(description);
            videoCount++;
        }
    }

    @Override
    public void reset() {
        printEvent("Reset");
    }

}
