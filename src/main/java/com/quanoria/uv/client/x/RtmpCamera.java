/*
 * Turns camera frames into RTMP video messages through the Camera hooks. Camera.setTrack builds
 * the configuration with createConfiguration. Camera.onVideoData builds each frame with
 * createMediaData and, when a configuration exists, fires it ahead of key frames.
 */
package com.quanoria.uv.client.x;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.rtmp.MediaDataFactory;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

/**
 * Supplies video stream via RTMP.
 * 
 */
public final class RtmpCamera extends Camera
{

    // ------------------------------------------------------------------------
    //
    // Constructor
    //
    // ------------------------------------------------------------------------

    /**
     * Constructor.
     */
    public RtmpCamera()
    {
        // With timestamping off, Camera.onVideoData passes -1 as the timestamp, so frames carry
        // only their relative time.
        setSetMediaDataTimestamp(false);
    }

    // ------------------------------------------------------------------------
    //
    // Overridden methods
    //
    // ------------------------------------------------------------------------
    @Override
    protected MediaData createConfiguration(MediaTrackInfo track)
    {
        return MediaDataFactory.createConfiguration(0, track);
    }

    @Override
    protected MediaData createMediaData(int codec, int rtime, long timestamp, ByteArray data)
    {
        final MediaData mediaData = MediaDataFactory.createVideoFrame(codec, rtime, data);
        // Stores the passed timestamp on the frame; this is -1 unless timestamping is turned back
        // on.
        mediaData.timestamp = timestamp;

        return mediaData;
    }

}
