package com.quanoria.uv.client.rtmp;

import com.quanoria.uv.stream.MediaData;

/**
 * Sink of a played stream: receives its media and data messages and reports playback figures.
 */
public interface IVideo {

    void onAudioData(MediaData data);

    void onVideoData(MediaData data);

    /** An aggregate of FLV tags. */
    void onFlvData(MediaData data);

    void onCuePoint(Object cuePoint);

    void onMetaData(Object metaData);

    void onSetDataFrame(String key, Object value);

    /** Stream begins: drop what was buffered. */
    void clear();

    /** Stream end: the buffer is played out. */
    void clearPlayBuffer();

    /** Stream recorded / position reset. */
    void reset();

    double time();

    double bufferLength();

    long bytesLoaded();

    long bytesTotal();

    double fps();

    double liveDelay();

    void release();
}
