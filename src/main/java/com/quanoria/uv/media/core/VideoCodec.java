/*
 * Holds integer identifiers for video codecs, plus static helpers that pass frame or
 * codec-configuration bytes to VideoCodecUtil. The helpers cover key-frame checks, size parsing
 * and H.264/H.265 parameter-set handling. Many helpers have a byte[] and a ByteArray overload that
 * forward to the same VideoCodecUtil method. Only getInfo and the width and height readers do
 * their own bit arithmetic, on packed ints.
 */
package com.quanoria.uv.media.core;

import app.binary.VideoCodecUtil;

import com.quanoria.io.ByteArray;

public final class VideoCodec {

    private VideoCodec() {
    }

    public static final int UNKNOWN = -1;

    public static final int H261 = 18837173;

    public static final int H262 = 18837174;
    /**
     * MPEG2 has the same value as H262, so the two cannot be told apart.
     */
    public static final int MPEG2 = H262;
    
    public static final int H263 = 18837175;

    public static final int H264 = 18837176;

    public static final int H265 = 18837177;

    public static final int H263_SORENSON = 21720759;

    public static final int MJPEG = 19984816;

    public static final int MPEG1= 19984821;

    public static final int MPEG4 = 19984824;

    public static final int MRLE = 19993284;

    public static final int QRLE = 21041860;

    public static final int SCREEN_VIDEO_1 = 21582005;

    public static final int SCREEN_VIDEO_2 = 21582006;

    public static final int TSCC = 21831810;

    public static final int VP6 = 22347526;

    public static final int VP8 = 22347528;

    public static final int VP9 = 22347529;

    public static final int YCBCR = 26843545;

    public static String getInfo(int codec) {
        // Prints the high and low 16 bits as "AxB": 0x00020003 gives "2x3".
        return ((codec >> 16) & 0xFFFF) + "x" + (codec & 0xFFFF);
    }

    /**
     * A resolution packs the width in the high 16 bits and the height in the low 16: 0x050002D0
     * gives width 1280 and height 720.
     */
    public static int getVideoHeight(int resolution) {
        return (resolution >> 0) & 0xFFFF;
    }

    public static int getVideoWidth(int resolution) {
        return (resolution >> 16) & 0xFFFF;
    }

    public static boolean isVideoKeyFrame(int videoCodecId, ByteArray data) {
        // Exists only for ByteArray; the codec id is passed along so the check can depend on the
        // format.
        return VideoCodecUtil.isKeyFrame(videoCodecId, data);
    }

    public static int getH263SorensonInfo(byte[] data) {
        return VideoCodecUtil.readFrameSize(data);
    }

    public static int getH263SorensonInfo(ByteArray data) {
        return VideoCodecUtil.readFrameSize(data);
    }

    public static int getH264Info(byte[] codecConfig, int[] aspectRatio) {
        // The caller's aspectRatio array is handed to parseSpsSize as is.
        return VideoCodecUtil.parseSpsSize(codecConfig, aspectRatio);
    }

    public static int getH264Info(byte[] sps) {
        // A fresh int[4] is passed, so whatever the parser puts into it never reaches the caller.
        return getH264Info(sps, new int[4]);
    }

    public static int getH264Info(ByteArray codecConfig, int[] aspectRatio) {
        return VideoCodecUtil.parseSpsSize(codecConfig, aspectRatio);
    }

    public static int getH264Info(ByteArray sps) {
        return getH264Info(sps, new int[4]);
    }

    public static ByteArray replaceH264NalSizeWith00000001(
            ByteArray codecConfig) {
        // Forwards to scanNalUnits; the H.265 counterparts below call the separate Alias methods
        // instead.
        return VideoCodecUtil.scanNalUnits(codecConfig);
    }

    public static ByteArray replaceH26400000001WithNalSize(ByteArray codecConfig) {
        return VideoCodecUtil.rewriteStartCodes(codecConfig);
    }

    public static byte[] getH264CodecConfigNals(byte[] codecConfig) {
        return VideoCodecUtil.toLengthPrefixed(codecConfig);
    }

    public static byte[] getH264CodecConfigNals(ByteArray codecConfig) {
        return VideoCodecUtil.toLengthPrefixed(codecConfig);
    }

    public static byte[] getH264CodecConfig(ByteArray sps, ByteArray pps) {
        // One serializeConfig overload takes a single SPS/PPS pair; the next takes arrays of them.
        return VideoCodecUtil.serializeConfig(sps, pps);
    }

    public static byte[] getH264CodecConfig(ByteArray[] spss, ByteArray[] ppss) {
        return VideoCodecUtil.serializeConfig(spss, ppss);
    }

    public static ByteArray[] getH264Nals(ByteArray codecConfig) {
        return VideoCodecUtil.splitNalUnits(codecConfig);
    }

    public static ByteArray getH264Pps(byte[] codecConfig) {
        return VideoCodecUtil.extractPps(codecConfig);
    }

    public static ByteArray getH264Pps(ByteArray codecConfig) {
        return VideoCodecUtil.extractPps(codecConfig);
    }

    public static ByteArray getH264Sps(byte[] codecConfig) {
        return VideoCodecUtil.extractSps(codecConfig);
    }

    public static ByteArray getH264Sps(ByteArray codecConfig) {
        return VideoCodecUtil.extractSps(codecConfig);
    }

    public static ByteArray replaceH265NalSizeWith00000001(ByteArray codecConfig) {
        return VideoCodecUtil.scanNalUnitsAlias(codecConfig);
    }

    public static ByteArray replaceH26500000001WithNalSize(ByteArray codecConfig) {
        return VideoCodecUtil.rewriteStartCodesAlias(codecConfig);
    }

    public static int getH265Info(byte[] sps) {
        // Calls parseHevcSize directly with a throwaway int[4], rather than going through another
        // overload.
        return VideoCodecUtil.parseHevcSize(sps, new int[4]);
    }

    public static int getH265Info(ByteArray codecConfig, int[] aspectRatio) {
        return VideoCodecUtil.parseHevcSize(codecConfig, aspectRatio);
    }

    public static int getH265Info(ByteArray sps) {
        return getH265Info(sps, new int[4]);
    }
    
    public static ByteArray[] getH265Nals(ByteArray codecConfig) {
        // H.265 splitting uses splitAnnexB, while H.264 uses splitNalUnits.
        return VideoCodecUtil.splitAnnexB(codecConfig);
    }

    public static ByteArray getH265Vps(byte[] codecConfig) {
        // The H.265 VPS, SPS and PPS getters use the firstVps, firstSps and firstPps methods,
        // which are separate from the H.264 extractSps and extractPps.
        return VideoCodecUtil.firstVps(codecConfig);
    }

    public static ByteArray getH265Vps(ByteArray codecConfig) {
        return VideoCodecUtil.firstVps(codecConfig);
    }

    public static ByteArray getH265Sps(byte[] codecConfig) {
        return VideoCodecUtil.firstSps(codecConfig);
    }

    public static ByteArray getH265Sps(ByteArray codecConfig) {
        return VideoCodecUtil.firstSps(codecConfig);
    }

    public static ByteArray getH265Pps(byte[] codecConfig) {
        return VideoCodecUtil.firstPps(codecConfig);
    }

    public static ByteArray getH265Pps(ByteArray codecConfig) {
        return VideoCodecUtil.firstPps(codecConfig);
    }

    public static int getVp8Info(byte[] data) {
        // The VP8 and VP9 helpers take the raw data bytes directly, with no codec configuration or
        // aspect-ratio array.
        return VideoCodecUtil.readVp8Size(data);
    }

    public static int getVp8Info(ByteArray data) {
        return VideoCodecUtil.readVp8Size(data);
    }

    public static int getVp9Info(byte[] data) {
        return VideoCodecUtil.readVp9Size(data);
    }

    public static int getVp9Info(ByteArray data) {
        return VideoCodecUtil.readVp9Size(data);
    }
}
