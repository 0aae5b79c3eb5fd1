package com.quanoria.uv.stream;

/**
 * Consumer of a stream's media and data messages, for example a recorder.
 */
public interface IMediaStreamAcceptor {

    void onAudioData(MediaData data);

    void onVideoData(MediaData data);

    void onNotify(Object notification);

    void release();
}
