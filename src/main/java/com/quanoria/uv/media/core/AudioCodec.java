/*
 * Holds integer identifiers for audio codecs, plus static helpers that pass raw bytes, as byte[]
 * or ByteArray, to Mp3FrameUtil parsers. Each codec has one helper overload per input type. Only
 * static members exist, and the constructor is private, so the class is never instantiated.
 */
package com.quanoria.uv.media.core;

import app.binary.Mp3FrameUtil;

import com.quanoria.io.ByteArray;

public final class AudioCodec {

    private AudioCodec() {
    }

    public static final int UNKNOWN = -1;

    public static final int MP3 = 3207552;
    public static final int MP4A = 3210752;
    /**
     * AAC has the same value as MP4A, so code that switches on a codec id cannot tell the two
     * apart or list both as separate case labels.
     */
    public static final int AAC = MP4A;

    public static final int PCM = 3941120;
    public static final int PCMA = 3941121;
    public static final int G726 = 115808;
    public static final int PCMU = 3941140;

    public static final int AC3 = 0x2DC0;

    /**
     * Same value as MP3, in the same way that AAC shares its value with MP4A.
     */
    public static final int MPGA = MP3;
    public static final int SPEEX = 4780311;
    public static final int OPUS = 3940899;
    public static final int VORBIS = 4780312;
    public static final int NELLYMOSER_ASAO = 3424978;

    /**
     * Prints the top 8 bits and the low 24 bits as "AxB": 0x01000005 gives "1x5". UNKNOWN (-1)
     * gives "255x16777215", because the shift keeps the sign bits before the mask is applied.
     */
    public static String getInfo(int codec) {
        return ((codec >> 24) & 0xFF) + "x" + (codec & 0x00FFFFFF);
    }

    public static int getMp3Info(byte[] data) {
        return Mp3FrameUtil.mp3Info(data);
    }

    public static int getMp3Info(ByteArray data) {
        return Mp3FrameUtil.mp3Info(data);
    }

    public static int getMp4aInfo(byte[] data) {
        // The single-argument forms always pass logErrors as true.
        return getMp4aInfo(data, true);
    }

    public static int getMp4aInfo(ByteArray data) {
        return getMp4aInfo(data, true);
    }

    public static int getMp4aInfo(byte[] data, boolean logErrors) {
        return Mp3FrameUtil.mp4aInfo(data, logErrors);
    }

    public static int getMp4aInfo(ByteArray data, boolean logErrors) {
        return Mp3FrameUtil.mp4aInfo(data, logErrors);
    }

    /**
     * The G711 mu-law, G711 A-law and G726 helpers all delegate to the same sampleInfo call, so
     * the result for a given input is identical whichever of the three is asked.
     */
    public static int getG711muInfo(byte[] data) {
        return Mp3FrameUtil.sampleInfo(data);
    }

    public static int getG711muInfo(ByteArray data) {
        return Mp3FrameUtil.sampleInfo(data);
    }

    public static int getG711aInfo(byte[] data) {
        return Mp3FrameUtil.sampleInfo(data);
    }

    public static int getG711aInfo(ByteArray data) {
        return Mp3FrameUtil.sampleInfo(data);
    }

    public static int getG726Info(byte[] data) {
        return Mp3FrameUtil.sampleInfo(data);
    }

    public static int getG726Info(ByteArray data) {
        return Mp3FrameUtil.sampleInfo(data);
    }

    public static int getAc3Info(byte[] data) {
        return Mp3FrameUtil.ac3Info(data);
    }

    public static int getAc3Info(ByteArray data) {
        return Mp3FrameUtil.ac3Info(data);
    }

    public static int getOpusInfo(byte[] data) {
        return Mp3FrameUtil.opusInfo(data);
    }

    public static int getOpusInfo(ByteArray data) {
        return Mp3FrameUtil.opusInfo(data);
    }

    public static int getVorbisInfo(byte[] data) {
        return Mp3FrameUtil.vorbisInfo(data);
    }

    public static int getVorbisInfo(ByteArray data) {
        return Mp3FrameUtil.vorbisInfo(data);
    }
}
