/*
 * Turns audio, video, FLV and metadata callbacks into one timestamped stream for an
 * IMediaStreamAcceptor, updating the MediaStreamInfo counters for each frame dispatched. Direct
 * audio and video frames get their rtime and timestamp rewritten against the last dispatched
 * timestamp of their own kind. onFlvData splits an FLV payload into tags and maps each tag
 * timestamp onto the same timeline through per-kind offsets. The fields lastTagType, lastRtime and
 * absoluteSeen carry state between calls, so call order changes results; resetMediaStream restores
 * every field to its starting value.
 */
package com.quanoria.uv.client.rtmp.video;

import app.binary.ExecutorWrappers;
import app.binary.Metadata;
import app.binary.SerialMediaStreamAcceptor;
import app.binary.FlvRecorder;
import app.binary.DataCodec;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.rtmp.IVideo;
import com.quanoria.uv.stream.IMediaStreamAcceptor;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.MediaDataFactory;
import com.quanoria.uv.stream.MediaStreamInfo;
import com.quanoria.uv.stream.support.MediaDataByteArray;

import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

/**
 * This class collects FLV data and passes it to {@link IMediaStreamAcceptor}.
 * 
 */
public class FlvVideo extends AbstractVideo {

    /**
     * Last dispatched timestamp per kind; dispatchAudio and dispatchVideo overwrite it with each
     * frame's timestamp.
     */
    private long audioTimestamp = 0;
    private long videoTimestamp = 0;
    /**
     * Offset subtracted from FLV tag timestamps to place them on this timeline; -1 means not yet
     * set.
     */
    private long audioOffset = -1;
    private long videoOffset = -1;

    /**
     * Set once a frame with an absolute timestamp has a nonzero rtime.
     */
    private boolean absoluteSeen = false;
    /**
     * 8 after a direct audio frame, 9 after a direct video frame, 22 after an FLV payload, -1
     * after a reset; tags written inside onFlvData do not change it.
     */
    private int lastTagType = -1;
    private int lastRtime = -1;

    private final IMediaStreamAcceptor acceptor;
    private final MediaStreamInfo streamInfo;

    /**
     * Constructor.
     * <p>
     * <code>MediaStreamInfo</code> passed to this constructor is updated with
     * the dispatched data.
     * </p>
     *
     * @param acceptor
     * @param streamInfo
     */
    public FlvVideo(final IMediaStreamAcceptor acceptor, final MediaStreamInfo streamInfo) {
        this.acceptor = acceptor;
        this.streamInfo = streamInfo;
    }

    /**
     * Constructor.
     *
     * @param video
     *            target video
     */
    public FlvVideo(final IVideo video) {
        this(new VideoMediaStreamAcceptor(video));
    }

    /**
     * Constructor.
     * 
     * @param acceptor
     */
    public FlvVideo(final IMediaStreamAcceptor acceptor) {
        this(acceptor, new MediaStreamInfo());
    }

    /**
     * Constructor.
     *
     * @param out
     *            output stream
     * @throws Exception
     */
    public FlvVideo(final OutputStream out) throws Exception {
        this(out, true);
    }

    /**
     * Constructor.
     * 
     * @param useCaller
     * @throws Exception
     */
    public FlvVideo(final OutputStream out, final boolean useCaller) throws Exception {
        // With useCaller true no executor is passed and the last flag is false; otherwise a
        // "video-flv" executor is passed and the flag is true.
        this(new SerialMediaStreamAcceptor(new FlvRecorder("", out), useCaller ? null : ExecutorWrappers.executorFor("video-flv"),
                !useCaller));
    }

    /**
     * Constructor.
     * 
     * @param filename
     * @throws Exception
     */
    public FlvVideo(final String filename) throws Exception {
        this(filename, true);
    }

    /**
     * Constructor.
     * 
     * @param filename
     * @param bufferSize
     */
    public FlvVideo(final String filename, final int bufferSize) throws Exception {
        this(filename, bufferSize, true);
    }

    /**
     * Constructor.
     * 
     * @param filename
     * @param bufferSize
     * @param syncWrites
     */
    public FlvVideo(final String filename, final int bufferSize, final boolean syncWrites) throws Exception {
        // syncWrites chooses the executor and flag the same way useCaller does in the stream
        // constructor.
        this(new SerialMediaStreamAcceptor(new FlvRecorder(filename, false, bufferSize), syncWrites ? null : ExecutorWrappers
                .executorFor("video-flv"), !syncWrites));
    }

    /**
     * Constructor.
     * 
     * @param useCaller
     * @throws Exception
     */
    public FlvVideo(final String filename, final boolean useCaller) throws Exception {
        // Passes -1 as the buffer size to FlvRecorder.
        this(filename, -1, useCaller);
    }

    /**
     * onFlvData passes the tag's own timestamp as fi_timestamp and the payload's first tag
     * timestamp as timestamp. Outside the first-tag case the new audioTimestamp equals
     * fi_timestamp minus audioOffset: with offset 1000, audioTimestamp 40 and a tag at 1080, delta
     * is 1080 - 1040 = 40 and audioTimestamp becomes 80.
     */
    private void writeAudioTag(final long fi_timestamp, final ByteArray data, final MediaData mediaData, final long timestamp) {
        final int firstDataTimestamp = (int) mediaData.timestamp;
        // True when no audio offset is set, the payload has an absolute timestamp and this tag's
        // timestamp equals the first tag's.
        final boolean firstTag = audioOffset < 0 && mediaData.hasAbsoluteTimestamp() && fi_timestamp == timestamp;
        int delta = 0;

        if (audioOffset < 0)
            if (mediaData.hasAbsoluteTimestamp()) {
                audioOffset = timestamp - mediaData.rtime;
            } else {
                // Relative payload, first tag: the offset is chosen so this tag lands after the
                // current audio position, using the payload rtime, the rtime carried from video,
                // or the average audio rtime.
                if (timestamp == fi_timestamp) {
                    if (absoluteSeen) {
                        if (lastTagType == 8) {
                            audioOffset = fi_timestamp - (audioTimestamp + mediaData.rtime);
                        } else {
                            final int this_tagTimestamp = mediaData.rtime + lastRtime;

                            // A summed rtime past audioTimestamp is the target itself; otherwise
                            // it is added on: lastRtime 30, rtime 20 and audioTimestamp 100 give
                            // 50, so the target is 150.
                            audioOffset = fi_timestamp - (this_tagTimestamp > audioTimestamp ? this_tagTimestamp : audioTimestamp
                                    + this_tagTimestamp);
                        }
                    } else {
                        if (lastTagType == 8) {
                            audioOffset = fi_timestamp - (audioTimestamp + mediaData.rtime);
                        } else {
                            final int avgTimestamp = streamInfo.audio.getAvgRtime();

                            audioOffset = fi_timestamp - (audioTimestamp + avgTimestamp);
                            // Also sets the video offset, overwriting any earlier value.
                            videoOffset = fi_timestamp - (videoTimestamp + mediaData.rtime);
                        }
                    }
                } else {
                    if (lastTagType == 8) {
                        audioOffset = timestamp - mediaData.rtime - audioTimestamp;
                    } else {
                        // Later tags derive the audio offset from the video offset.
                        audioOffset = videoOffset + audioTimestamp;
                    }
                }
            }

        if (firstTag) {
            // Makes the new audioTimestamp equal the payload timestamp truncated to int.
            delta = firstDataTimestamp - (int) audioTimestamp;
        } else {
            delta = (int) (fi_timestamp - (audioOffset + audioTimestamp));
        }

        audioTimestamp += delta;
        // Goes through dispatchAudio like a direct frame, so the stream counters include FLV tags.
        dispatchAudio(new MediaDataByteArray(delta, audioTimestamp, data));
    }

    private void dispatchNotify(final Metadata data) {
        // Notify events are counted as data frames.
        streamInfo.data.frames++;

        acceptor.onNotify(data);
    }

    private void dispatchAudio(final MediaData audioData) {
        // The frame's timestamp becomes both the reference for the next frame and the audio
        // duration.
        audioTimestamp = audioData.timestamp;

        streamInfo.audio.duration = audioTimestamp;
        streamInfo.audio.frames++;
        streamInfo.audio.size += audioData.size();

        acceptor.onAudioData(audioData);
    }

    /**
     * Same scheme as writeAudioTag with the audio and video roles swapped.
     */
    private void writeVideoTag(final long fi_timestamp, final ByteArray data, final MediaData mediaData, final long timestamp) {
        final int firstDataTimestamp = (int) mediaData.timestamp;
        final boolean firstTag = videoOffset < 0 && mediaData.hasAbsoluteTimestamp() && fi_timestamp == timestamp;
        int delta = 0;

        if (videoOffset < 0)
            if (mediaData.hasAbsoluteTimestamp()) {
                videoOffset = timestamp - mediaData.rtime;
            } else {
                if (timestamp == fi_timestamp) {
                    if (absoluteSeen) {
                        if (lastTagType == 9) {
                            videoOffset = fi_timestamp - (videoTimestamp + mediaData.rtime);
                        } else {
                            final int this_tagTimestamp = mediaData.rtime + lastRtime;

                            videoOffset = fi_timestamp - (this_tagTimestamp > videoTimestamp ? this_tagTimestamp : videoTimestamp
                                    + this_tagTimestamp);
                        }
                    } else {
                        if (lastTagType == 9) {
                            videoOffset = fi_timestamp - (videoTimestamp + mediaData.rtime);
                        } else {
                            final int avgTimestamp = streamInfo.video.getAvgRtime();

                            videoOffset = fi_timestamp - (videoTimestamp + avgTimestamp);
                            // Here the audio offset also subtracts the average video rtime.
                            audioOffset = fi_timestamp - (audioTimestamp + mediaData.rtime + avgTimestamp);
                        }
                    }
                } else {
                    if (lastTagType == 9) {
                        videoOffset = timestamp - mediaData.rtime - videoTimestamp;
                    } else {
                        videoOffset = audioOffset + videoTimestamp;
                    }
                }
            }

        if (firstTag) {
            delta = firstDataTimestamp - (int) videoTimestamp;
        } else {
            delta = (int) (fi_timestamp - (videoOffset + videoTimestamp));
        }

        videoTimestamp += delta;
        dispatchVideo(new MediaDataByteArray(delta, videoTimestamp, data));
    }

    private void dispatchVideo(final MediaData videoData) {
        videoTimestamp = videoData.timestamp;

        streamInfo.video.duration = videoTimestamp;
        streamInfo.video.frames++;
        streamInfo.video.size += videoData.size();

        acceptor.onVideoData(videoData);
    }

    public static IMediaStreamAcceptor createDispatcherMediaStreamAcceptor(final IMediaStreamAcceptor acceptor,
        final ExecutorService executor, final boolean acc_dm) {
        return new SerialMediaStreamAcceptor(acceptor, executor, acc_dm);
    }

    @Override
    public void onAudioData(final MediaData audioData) {
        // An empty audio payload is not dispatched: it resets all stream state and info, then sets
        // the audio position to its timestamp.
        if (audioData.size() == 0) {
            resetMediaStream();
            audioTimestamp = audioData.timestamp;
            return;
        }

        // rtime becomes the distance from the last audio timestamp, e.g. 1500 with audioTimestamp
        // 1460 becomes 40; timestamp is kept.
        if (audioData.hasAbsoluteTimestamp()) {
            lastRtime = audioData.rtime;

            if (audioData.rtime != 0) {
                absoluteSeen = true;
            }

            audioData.rtime -= audioTimestamp;
        } else {
            final int this_tagTimestamp = audioData.rtime;

            // Right after a video frame, rtime is added to the carried rtime, and a sum more than
            // 100 past audioTimestamp is reduced by it: lastRtime 500, rtime 20 and audioTimestamp
            // 300 give 520, over 400, so 220 and timestamp 520.
            if (absoluteSeen) {
                if (lastTagType == 9) {
                    audioData.rtime += lastRtime;
                    lastRtime = this_tagTimestamp;

                    if (audioData.rtime > audioTimestamp + 100) {
                        audioData.rtime -= audioTimestamp;
                    }
                } else {
                    // Consecutive relative frames accumulate their rtimes in lastRtime.
                    lastRtime += audioData.rtime;
                }
            }

            audioData.timestamp = audioTimestamp + audioData.rtime;
        }

        dispatchAudio(audioData);
        // Set after dispatch so the checks above see the previous frame's kind.
        lastTagType = 8;
    }

    @Override
    public void onCuePoint(final Object cuePoint) {
        dispatchNotify(new Metadata("onCuePoint", cuePoint));
    }

    @Override
    public void onFlvData(final MediaData flvData) {
        // Each tag has an 11-byte header (type at byte 0, data size at 1-3, timestamp at 4-6, top
        // timestamp byte at 7), then its data, then 4 skipped bytes.
        final ByteArray data = MediaDataFactory.getMediaDataPayload(flvData);
        int offset = data.offset;
        int totalLength = data.length;
        long fi_timestamp = -1;

        while (totalLength > 0) {
            // A partial header or a size larger than the remaining bytes stops parsing and drops
            // the rest.
            if (totalLength < 11) {
                break;
            }

            final int tagType = data.array[offset + 0] & 0xFF;
            final int tagDataSize = DataCodec.readInt24(data.array, offset + 1);

            if (tagDataSize < 0 || tagDataSize > totalLength - 11) {
                break;
            }

            // Byte 7 supplies bits 24-31: a 24-bit value of 256 with byte 7 equal to 1 gives
            // 16777472.
            final long timestamp = DataCodec.readInt24(data.array, offset + 4) + ((long) (data.array[offset + 7] & 0xFF) << 24);
            final ByteArray tagData = new ByteArray(data.array, offset + 11, tagDataSize);

            if (fi_timestamp < 0) {
                fi_timestamp = timestamp;
            }

            // Only audio (8) and video (9) tags are written; other types are skipped.
            switch (tagType) {
                case 8: // audio
                    writeAudioTag(timestamp, tagData, flvData, fi_timestamp);
                    break;
                case 9: // video
                    writeVideoTag(timestamp, tagData, flvData, fi_timestamp);
                    break;
            }

            // If the last tag lacks its trailing 4 bytes, totalLength drops below zero and the
            // loop ends.
            totalLength -= tagDataSize + 11 + 4;
            offset += tagDataSize + 11 + 4;
        }

        // Neither 8 nor 9, so the next direct frame takes the branches for a different previous
        // kind.
        lastTagType = 22;
    }

    @Override
    public void onMetaData(final Object metadata) {
        dispatchNotify(new Metadata("onMetaData", metadata));
    }

    @Override
    public void onSetDataFrame(final String key, final Object value) {
        dispatchNotify(new Metadata(key, value));
    }

    @Override
    public void onVideoData(final MediaData videoData) {
        // Payloads of five bytes or fewer get rtime 0 and timestamp -1 before the absolute check;
        // there is no reset here, unlike the empty-audio case.
        if (videoData.size() <= 5) {
            videoData.rtime = 0;
            videoData.timestamp = -1;
        }

        // Same rules as onAudioData with audio and video swapped.
        if (videoData.hasAbsoluteTimestamp()) {
            lastRtime = videoData.rtime;

            if (videoData.rtime != 0) {
                absoluteSeen = true;
            }

            videoData.rtime -= videoTimestamp;
        } else {
            final int this_tagTimestamp = videoData.rtime;

            if (absoluteSeen) {
                if (lastTagType == 8) {
                    videoData.rtime += lastRtime;
                    lastRtime = this_tagTimestamp;

                    if (videoData.rtime > videoTimestamp + 100) {
                        videoData.rtime -= videoTimestamp;
                    }
                } else {
                    lastRtime += videoData.rtime;
                }
            }

            videoData.timestamp = videoTimestamp + videoData.rtime;
        }

        dispatchVideo(videoData);
        lastTagType = 9;
    }

    public void release() {
        // Only the acceptor is released; timestamps and offsets keep their values.
        acceptor.release();
    }

    public MediaStreamInfo resetMediaStream() {
        audioTimestamp = 0;
        videoTimestamp = 0;
        audioOffset = -1;
        videoOffset = -1;

        absoluteSeen = false;

        lastTagType = -1;
        lastRtime = -1;

        return streamInfo.reset();
    }

    /**
     * Passes audio and video frames to an IVideo; only Metadata notifications reach it, as a
     * two-element name and value array, and release does nothing.
     */
    static final class VideoMediaStreamAcceptor implements IMediaStreamAcceptor {

        private final IVideo video;

        public VideoMediaStreamAcceptor(final IVideo video) {
            this.video = video;
        }

        @Override
        public void onAudioData(final MediaData audioData) {
            video.onAudioData(audioData);
        }

        @Override
        public void onNotify(final Object notify) {
            if (notify instanceof Metadata) {
                final Metadata meta = (Metadata) notify;

                video.onMetaData(new Object[] { meta.name, meta.value });
            }
        }

        @Override
        public void onVideoData(final MediaData videoData) {
            video.onVideoData(videoData);
        }

        @Override
        public void release() {
        }

    }

}
