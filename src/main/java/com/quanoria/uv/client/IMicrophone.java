package com.quanoria.uv.client;

import com.quanoria.uv.stream.MediaData;

/**
 * Source of audio frames for a published stream.
 */
public interface IMicrophone {

    void addListener(IListener listener);

    void removeListener(IListener listener);

    /** Receives the frames. */
    interface IListener {
        void onAudioData(MediaData data);
    }
}
