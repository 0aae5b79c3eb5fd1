package com.quanoria.uv.client.x;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.microphone.AbstractMicrophone;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.MediaDataFactory;

/**
 * Microphone with timestamping capabilities.
 * 
 */
public class Microphone extends AbstractMicrophone
{

    // ------------------------------------------------------------------------
    //
    // Variables
    //
    // ------------------------------------------------------------------------

    private boolean setMediaDataTimestamp = true;

    private boolean sendConfigurationBeforeKeyFrame = true;

    /**
     * Frame index is (timestamp - first) / timeScale.
     */
    private long timeScale = 1000000L;

    private MediaTrackInfo track = null;

    private MediaData configuration = null;

    private long firstTimestamp = Long.MIN_VALUE;

    /**
     * Long.MIN_VALUE marks "no frame yet"; the first rtime is derived from it.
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
    public Microphone()
    {
        super();

        // This clears track and counters; setTrack() is required before onAudioData.
        reset();
    }

    // ------------------------------------------------------------------------
    //
    // Private methods
    //
    // ------------------------------------------------------------------------

    /**
     * Fires an audio frame.
     * 
     * @param isConfiguration
     *            whether the frame is configuration
     * @param mediaData
     *            media data
     */
    private void fireAudioFrame(boolean isConfiguration, MediaData mediaData)
    {
        fireOnAudioData(mediaData);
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
        // This base implementation has no configuration; subclasses override it.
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
     * Returns the current audio track.
     * 
     * @return audio track
     */
    public MediaTrackInfo getTrack()
    {
        return track;
    }

    /**
     * Handles an audio stream data event.
     * 
     * @param timestamp
     *            timestamp of the given frame
     * @param data
     *            frame data
     */
    public void onAudioData(long timestamp, ByteArray data)
    {
        // The track is needed for the codec and is cleared by reset().
        if (track == null)
        {
            throw new IllegalStateException("Unknown media track!");
        }

        if (firstTimestamp == Long.MIN_VALUE)
        {
            firstTimestamp = timestamp;
        }

        // Example: timeScale 1000000 with timestamps 0 and 20000000 gives indices 0 and 20.
        long frameIndex = (timestamp - firstTimestamp) / timeScale;
        int rtime = (int) (frameIndex - lastFrameIndex);

        // Audio has no key-frame test, so when the flag is set the configuration precedes every
        // frame.
        if (sendConfigurationBeforeKeyFrame || frameIndex == 0)
        {
            if (configuration != null)
            {
                fireAudioFrame(true, configuration);
            }
        }
        fireAudioFrame(false, createMediaData(track.codec, rtime, setMediaDataTimestamp ? frameIndex
                : -1L, data));

        // This is updated after firing so the next rtime is relative to this frame.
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
     * Specifies whether to send the configuration before each frame or at
     * the beginning of the stream only.
     * 
     * @param sendConfigurationBeforeKeyFrame
     *            send configuration before each frame or at the beginning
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
     * Sets an audio track and creates its configuration.
     * 
     * @param track
     *            audio track
     */
    public void setTrack(MediaTrackInfo track)
    {
        this.track = track;
        this.configuration = createConfiguration(track);
    }

}
