/*
 * Integer identifiers for container and stream formats, numbered consecutively from 0x3001001,
 * with -1 for unknown. Its AAC, AC3, H262, H263, H264, H265, MP3 and MPEG4 values differ from the
 * same-named constants in AudioCodec and VideoCodec, so an id from this class never equals its
 * namesake there.
 */
package com.quanoria.uv.media.core;

public final class StreamCodec {

    private StreamCodec() {
    }

    public static final int UNKNOWN = -1;

    public static final int AAC = 0x3001001;

    public static final int AC3 = 0x3001002;

    public static final int ASF = 0x3001003;

    public static final int FLV = 0x3001004;

    public static final int H262 = 0x3001005;
    
    public static final int H263 = 0x3001006;

    public static final int H264 = 0x3001007;

    public static final int H265 = 0x3001008;

    public static final int INF = 0x3001009;

    public static final int MATROSKA = 0x300100A;

    public static final int MP3 = 0x300100B;

    public static final int MPEG4 = 0x300100C;
    
    public static final int MPEG_TS = 0x300100D;

    public static final int OGG = 0x300100E;

    public static final int VOB = 0x300100F;

    public static final int WEBM = 0x3001010;

    public static final int RTMP = 0x3001011;
    public static final int RTMPF = 0x3001012;

    public static final int RTSP = 0x3001013;
}
