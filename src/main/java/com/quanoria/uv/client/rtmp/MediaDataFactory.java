package com.quanoria.uv.client.rtmp;

import app.binary.VideoCodecUtil;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.AudioCodec;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.media.core.VideoCodec;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.support.MediaDataByteArray;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds RTMP audio and video messages (FLV tag bodies) from codec frames, and describes them.
 */
public final class MediaDataFactory {

    private MediaDataFactory() {
    }

    /** FLV video codec id of a codec; 0 when FLV has none. */
    private static int flvVideoCodec(final int codec) {
        switch (codec) {
            case VideoCodec.H263_SORENSON: return 2;
            case VideoCodec.SCREEN_VIDEO_1: return 3;
            case VideoCodec.VP6: return 4;
            case VideoCodec.SCREEN_VIDEO_2: return 6;
            case VideoCodec.H264: return 7;
            default: return 0;
        }
    }

    /** First byte of an FLV audio tag body for a codec (format, rate, size, channels). */
    private static int flvAudioHeader(final int codec) {
        switch (codec) {
            case AudioCodec.MP3: return 0x2F;
            case AudioCodec.PCMA: return 0x72;
            case AudioCodec.PCMU: return 0x82;
            case AudioCodec.AAC: return 0xAF;
            case AudioCodec.SPEEX: return 0xB2;
            case AudioCodec.NELLYMOSER_ASAO: return 0x6A;
            default: return -1;
        }
    }

    private static MediaData frame(final int rtime, final byte[] header, final ByteArray data) {
        final byte[] body = new byte[header.length + data.length];
        System.arraycopy(header, 0, body, 0, header.length);
        System.arraycopy(data.array, data.offset, body, header.length, data.length);
        return new MediaDataByteArray(rtime, new ByteArray(body));
    }

    /**
     * The sequence header of an H.264 or AAC track (its codec configuration), or null for codecs
     * that have none.
     */
    public static MediaData createConfiguration(final int rtime, final MediaTrackInfo track) {
        if (track.codecConfig == null) {
            return null;
        }
        if (track.codec == VideoCodec.H264) {
            return frame(rtime, new byte[] { 0x17, 0, 0, 0, 0 }, new ByteArray(track.codecConfig));
        }
        if (track.codec == AudioCodec.AAC) {
            return frame(rtime, new byte[] { (byte) 0xAF, 0 }, new ByteArray(track.codecConfig));
        }
        return null;
    }

    public static MediaData createVideoFrame(final int codec, final int rtime, final ByteArray data) {
        final int flvCodec = flvVideoCodec(codec);
        if (flvCodec == 0) {
            throw new IllegalArgumentException("Unsupported video codec " + VideoCodec.getInfo(codec));
        }
        final int tag = (VideoCodecUtil.isKeyFrame(codec, data) ? 0x10 : 0x20) | flvCodec;
        return frame(rtime, flvCodec == 7 ? new byte[] { (byte) tag, 1, 0, 0, 0 } : new byte[] { (byte) tag }, data);
    }

    public static MediaData createAudioFrame(final int codec, final int rtime, final ByteArray data) {
        final int header = flvAudioHeader(codec);
        if (header < 0) {
            throw new IllegalArgumentException("Unsupported audio codec " + AudioCodec.getInfo(codec));
        }
        return frame(rtime, header == 0xAF ? new byte[] { (byte) 0xAF, 1 } : new byte[] { (byte) header }, data);
    }

    /** First two bytes of the message body, or -1 for an empty one. */
    private static int[] head(final MediaData data) {
        try (InputStream in = data.read()) {
            return new int[] { in.read(), in.read() };
        } catch (final IOException e) {
            return new int[] { -1, -1 };
        }
    }

    /** "AudioData #n: format f, size s", or null for an empty message. */
    public static String getAudioDataDescription(final MediaData data, final int index) {
        final int[] h = head(data);
        if (h[0] < 0) {
            return null;
        }
        final String kind = (h[0] >> 4) == 10 && h[1] == 0 ? "AudioConfiguration" : "AudioData";
        return kind + " #" + index + ": format " + (h[0] >> 4) + ", size " + data.size() + ", rtime " + data.rtime;
    }

    /** "VideoData #n: codec c, key frame, size s", or null for an empty message. */
    public static String getVideoDataDescription(final MediaData data, final int index) {
        final int[] h = head(data);
        if (h[0] < 0) {
            return null;
        }
        final String kind = (h[0] & 0xF) == 7 && h[1] == 0 ? "VideoConfiguration" : "VideoData";
        return kind + " #" + index + ": codec " + (h[0] & 0xF) + ((h[0] >> 4) == 1 ? ", key frame" : "")
                + ", size " + data.size() + ", rtime " + data.rtime;
    }
}
