package com.quanoria.uv.client;

import com.quanoria.uv.stream.MediaData;

/**
 * Source of video frames for a published stream.
 */
public interface ICamera {

    void addListener(IListener listener);

    void removeListener(IListener listener);

    /** Receives the frames. */
    interface IListener {
        void onVideoData(MediaData data);

        void onFlvData(MediaData data);
    }
}
