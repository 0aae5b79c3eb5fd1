/*
 * Turns every IVideo method into a no-op and makes every figure return 0. A sink extends it and
 * overrides only the events and figures it uses; EmptyVideo extends it unchanged.
 */
package com.quanoria.uv.client.rtmp.video;

import com.quanoria.uv.client.rtmp.IVideo;
import com.quanoria.uv.stream.MediaData;

/**
 * {@link IVideo} that ignores every event and reports zeros; subclasses override what they use.
 */
public abstract class AbstractVideo implements IVideo {

    @Override
    public void onAudioData(final MediaData data) {
    }

    @Override
    public void onVideoData(final MediaData data) {
    }

    @Override
    public void onFlvData(final MediaData data) {
    }

    @Override
    public void onCuePoint(final Object cuePoint) {
    }

    @Override
    public void onMetaData(final Object metaData) {
    }

    @Override
    public void onSetDataFrame(final String key, final Object value) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void clearPlayBuffer() {
    }

    @Override
    public void reset() {
    }

    /**
     * A subclass that does not override this reports 0, the same as one that has played nothing.
     */
    @Override
    public double time() {
        return 0;
    }

    @Override
    public double bufferLength() {
        return 0;
    }

    @Override
    public long bytesLoaded() {
        return 0;
    }

    @Override
    public long bytesTotal() {
        return 0;
    }

    @Override
    public double fps() {
        return 0;
    }

    @Override
    public double liveDelay() {
        return 0;
    }

    @Override
    public void release() {
    }
}
