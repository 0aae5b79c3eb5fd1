/*
 * Turns microphone frames into RTMP audio messages through the Microphone hooks.
 * Microphone.setTrack builds the configuration with createConfiguration. Microphone.onAudioData
 * builds each frame with createMediaData and, when a configuration exists, fires it before every
 * frame by default.
 */
package com.quanoria.uv.client.x;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.rtmp.MediaDataFactory;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

/**
 * Supplies audio stream via RTMP.
 * 
 */
public final class RtmpMicrophone extends Microphone
{

    // ------------------------------------------------------------------------
    //
    // Constructor
    //
    // ------------------------------------------------------------------------

    /**
     * Constructor.
     */
    public RtmpMicrophone()
    {
        // With timestamping off, Microphone.onAudioData passes -1 as the timestamp, so frames
        // carry only their relative time.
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
        final MediaData mediaData = MediaDataFactory.createAudioFrame(codec, rtime, data);
        // Stores the passed timestamp on the frame; this is -1 unless timestamping is turned back
        // on.
        mediaData.timestamp = timestamp;

        return mediaData;
    }

}
