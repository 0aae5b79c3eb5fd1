package com.quanoria.uv.client.x;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.camera.AbstractCamera;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.media.core.VideoCodec;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.MediaDataFactory;

/**
 * Camera with timestamping capabilities.
 * 
 */
public class Camera extends AbstractCamera
{

    // ------------------------------------------------------------------------
    //
    // Variables
    //
    // ------------------------------------------------------------------------

    private boolean setMediaDataTimestamp = true;

    /**
     * When false, the configuration is sent only on frame index 0.
     */
    private boolean sendConfigurationBeforeKeyFrame = true;

    /**
     * Frame index is (timestamp - first) / timeScale, so this divisor sets the unit of rtime and
     * timestamps.
     */
    private long timeScale = 1000000L;

    private MediaTrackInfo track = null;

    private MediaData configuration = null;

    /**
     * Long.MIN_VALUE marks "no frame yet"; the first call replaces it.
     */
    private long firstTimestamp = Long.MIN_VALUE;

    /**
     * With MIN_VALUE, the first rtime computes frameIndex - MIN_VALUE, which overflows before the
     * int cast.
     */
    private long lastFrameIndex = Long.MIN_VALUE;

    // ------------------------------------------------------------------------
    //
    // Constructors
    //
    // ------------------------------------------------------------------------

    /**
     * Constructor.
     */
    public Camera()
    {
        super();

        // This puts the fields into their "no track, no frames" state; track must be set before
        // any data.
        reset();
    }

    // ------------------------------------------------------------------------
    //
    // Private methods
    //
    // ------------------------------------------------------------------------

    /**
     * Fires a video frame.
     * 
     * @param isConfiguration
     *            whether the frame is configuration
     * @param isKeyFrame
     *            whether the frame is a key frame
     * @param mediaData
     *            media data
     */
    private void fireVideoFrame(boolean isConfiguration, boolean isKeyFrame, MediaData mediaData)
    {
        fireOnVideoData(mediaData);
    }

    // ------------------------------------------------------------------------
    //
    // Protected methods
    //
    // ------------------------------------------------------------------------

    /**
     * Creates media data configuration message for the specified track.
     * 
     * @param track
     * @return media data configuration message
     */
    protected MediaData createConfiguration(MediaTrackInfo track)
    {
        // This base implementation sends no configuration; subclasses override it.
        return null;
    }

    /**
     * Creates media data message for the specified track.
     * 
     * @param codec
     * @param rtime
     * @param timestamp
     * @param data
     * @return media data message
     */
    protected MediaData createMediaData(int codec, int rtime, long timestamp, ByteArray data)
    {
        return MediaDataFactory.create(rtime, timestamp, data);
    }

    // ------------------------------------------------------------------------
    //
    // Public methods
    //
    // ------------------------------------------------------------------------

    /**
     * Returns the current video track.
     * 
     * @return video track
     */
    public MediaTrackInfo getTrack()
    {
        return track;
    }

    /**
     * Handles a video stream data event.
     * 
     * @param timestamp
     *            timestamp of the given frame
     * @param data
     *            frame data
     */
    public void onVideoData(long timestamp, ByteArray data)
    {
        // setTrack() must be called first, and after every reset(), since reset() clears the
        // track.
        if (track == null)
        {
            throw new IllegalStateException("Unknown media track!");
        }

        if (firstTimestamp == Long.MIN_VALUE)
        {
            firstTimestamp = timestamp;
        }

        // Example: timeScale 1000000, first 0, timestamp 40000000 gives index 40.
        long frameIndex = (timestamp - firstTimestamp) / timeScale;
        int rtime = (int) (frameIndex - lastFrameIndex);

        boolean isKeyFrame = VideoCodec.isVideoKeyFrame(track.codec, data);
        // The configuration is sent just before the key frame it belongs to, only when one exists.
        if (sendConfigurationBeforeKeyFrame || frameIndex == 0)
        {
            if (isKeyFrame && configuration != null)
            {
                fireVideoFrame(true, isKeyFrame, configuration);
            }
        }
        // When timestamping is off, -1 is passed so the consumer uses rtime alone.
        fireVideoFrame(false, isKeyFrame, createMediaData(track.codec, rtime,
                setMediaDataTimestamp ? frameIndex : -1L, data));

        // This is saved after firing, so the next rtime is measured from this frame.
        lastFrameIndex = frameIndex;
    }

    /**
     * Resets the internal state of frame generator.
     */
    public void reset()
    {
        track = null;
        configuration = null;
        firstTimestamp = Long.MIN_VALUE;
        lastFrameIndex = Long.MIN_VALUE;
    }

    /**
     * Specifies whether to send the configuration before each key frame or at
     * the beginning of the stream only.
     * 
     * @param sendConfigurationBeforeKeyFrame
     *            send configuration before each key frame or at the beginning
     *            of the stream only
     */
    public void setSendConfigurationBeforeKeyFrame(boolean sendConfigurationBeforeKeyFrame)
    {
        this.sendConfigurationBeforeKeyFrame = sendConfigurationBeforeKeyFrame;
    }

    /**
     * Specifies whether to set media data timestamp (default: <code>true</code>
     * ).
     * 
     * @param setMediaDataTimestamp
     *            whether to set media data timestamp
     */
    public void setSetMediaDataTimestamp(boolean setMediaDataTimestamp)
    {
        this.setMediaDataTimestamp = setMediaDataTimestamp;
    }

    /**
     * Sets time scale.
     * 
     * @param timeScale
     *            time scale
     */
    public void setTimeScale(long timeScale)
    {
        this.timeScale = timeScale;
    }

    /**
     * Sets a video track and creates its configuration.
     * 
     * @param track
     *            video track
     */
    public void setTrack(MediaTrackInfo track)
    {
        this.track = track;
        // The configuration is recreated for each track; null means none will be sent.
        this.configuration = createConfiguration(track);
    }

}
