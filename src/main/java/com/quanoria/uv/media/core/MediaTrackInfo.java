/*
 * Describes one media track: its id, kind, codec id, codec configuration bytes and timing. Static
 * helpers find a track by kind and turn codec and kind ids into display names. Identity fields are
 * final, while duration and frames can be updated later through setDurationAndFrames. Equality
 * compares every field except tag, and hashing uses id alone, so a track's hash stays stable
 * across those updates.
 */
package com.quanoria.uv.media.core;

import app.binary.CodecNames;

import java.util.Arrays;

public class MediaTrackInfo {

    public static final int UNKNOWN = -1;
    public static final int AUDIO = 0;
    public static final int VIDEO = 1;
    public static final int DATA = 2;
    public static final int STREAM = 3;

    public static final long UNKNOWN_DURATION = -1L;

    /**
     * Equal to null, so passing it is the same as passing null.
     */
    public static final MediaTrackInfo ALL_TRACKS = null;

    public static final class TimeInterval {
        public final long start;
        public final long duration;

        public TimeInterval(long start, long duration) {
            this.start = start;
            this.duration = duration;
        }
    }

    /**
     * Not copied by the copy constructor, and ignored by equals and hashCode.
     */
    public Object tag = null; // user-defined data

    public final int id;
    public final int type;
    public final int codec;
    public final byte[] codecConfig;
    public final long start;
    public long duration;
    public long frames;

    public MediaTrackInfo(int id, int type, int codec, byte[] codecConfig) {
        this(id, type, codec, codecConfig, 0L);
    }

    public MediaTrackInfo(int id, int type, int codec, byte[] codecConfig,
            long start) {
        // Unknown length: both duration and frames start as UNKNOWN_DURATION (-1).
        this(id, type, codec, codecConfig, start, UNKNOWN_DURATION /* duration */,
                UNKNOWN_DURATION /* frames */);
    }

    public MediaTrackInfo(int id, int type, int codec, byte[] codecConfig,
            long duration, long frames) {
        this(id, type, codec, codecConfig, 0L, duration, frames);
    }

    public MediaTrackInfo(int id, int type, int codec, byte[] codecConfig,
            long start, long duration, long frames) {
        this.id = id;
        this.type = type;
        this.codec = codec;
        this.codecConfig = codecConfig;
        this.start = start;
        this.duration = duration;
        this.frames = frames;
    }

    public MediaTrackInfo(MediaTrackInfo track) {
        this.id = track.id;
        this.type = track.type;
        this.codec = track.codec;
        // Copies the array reference, so both objects share one codecConfig array; tag is left
        // null.
        this.codecConfig = track.codecConfig;
        this.start = track.start;
        this.duration = track.duration;
        this.frames = track.frames;
    }

    /**
     * Skips null entries and returns the first track of that kind in array order, or null when
     * none matches; a null array throws NullPointerException.
     */
    public static MediaTrackInfo findFirstTrack(MediaTrackInfo[] tracks, int type) {
        final int length = tracks.length;
        for (int i = 0; i < length; i++) {
            MediaTrackInfo track = tracks[i];
            if (track != null && track.type == type) return track;
        }
        return null;
    }

    public static String getCodecDescription(int codec) {
        String s = CodecNames.nameOf(codec);
        // CodecNames is consulted first; the switch only names the AMF and container ids that it
        // does not resolve, and anything else becomes "Unknown".
        if (s == null) switch (codec) {
        case DataCodec.AMF: s = "AMF"; break;
        case StreamCodec.ASF: s = "ASF"; break;
        case StreamCodec.FLV: s = "FLV"; break;
        case StreamCodec.MATROSKA: s = "MATROSKA"; break;
        case StreamCodec.MPEG_TS: s = "MPEGTS"; break;
        case StreamCodec.VOB: s = "VOB"; break;
        case StreamCodec.WEBM: s = "WEBM"; break;
        default: s = "Unknown"; break;
        }
        return s;
    }

    public static String getTrackTypeDescription(int type) {
        String s;

        switch (type) {
        case MediaTrackInfo.AUDIO: s = "audio"; break;
        case MediaTrackInfo.VIDEO: s = "video"; break;
        case MediaTrackInfo.DATA: s = "data"; break;
        case MediaTrackInfo.STREAM: s = "stream"; break;
        default: s = "unknown"; break;
        }
        return s;
    }

    // Object

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (other == null) return false;
        if (!(other instanceof MediaTrackInfo)) return false;
        MediaTrackInfo that = (MediaTrackInfo) other;
        if (this.id != that.id) return false;
        if (this.type != that.type) return false;
        if (this.codec != that.codec) return false;
        if (!Arrays.equals(this.codecConfig, that.codecConfig)) return false;
        if (this.start != that.start) return false;
        if (this.duration != that.duration) return false;
        if (this.frames != that.frames) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because equal tracks share an id; two tracks that differ only in
        // duration or frames hash the same.
        return id;
    }

    // Setter

    public void setDurationAndFrames(long duration, long frames) {
        this.duration = duration;
        this.frames = frames;
    }

    // toString

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        sb.append("MediaTrackInfo [id=").append(this.id);
        sb.append(",type=").append(getTrackTypeDescription(this.type));
        sb.append(",codec=").append(getCodecDescription(this.codec));
        // A negative duration such as UNKNOWN_DURATION hides both duration and frames, leaving
        // only id, type and codec in the text.
        if (this.duration >= 0) {
            sb.append(",duration=").append(this.duration);
            sb.append(",frames=").append(this.frames);
        }
        sb.append("]");
        return sb.toString();
    }
}
