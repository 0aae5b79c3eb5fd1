package com.quanoria.uv.client.x;

import com.quanoria.uv.client.ICamera;
import com.quanoria.uv.client.IMicrophone;
import com.quanoria.uv.stream.MediaData;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Synchronizes audio and video publisher streams.
 * 
 */
public final class AudioVideoPublisherSynchronizer implements ICamera, IMicrophone
{

    // ------------------------------------------------------------------------
    //
    // Inner classes
    //
    // ------------------------------------------------------------------------

    /**
     * Listens for microphone events and keeps audio and video streams in sync.
     */
    final class AudioSyncListener implements IMicrophone.IListener
    {
        // ----------------------------------------------------------------------
        //
        // Implementation of IMicrophone.IListener
        //
        // ----------------------------------------------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAudioData(MediaData mediaData)
        {
            // Arrival time is taken once so every calculation below uses the same clock reading.
            final long now = System.currentTimeMillis();
            mediaData.timestamp = -1; // set timestamp manually
            // Audio packets are expected about every 100 ms; the video side treats a gap longer
            // than 4 intervals (400 ms) as audio having stopped.
            audioInterval = 100;
            // The first audio packet only sets the base; a zero base means audio has not arrived
            // since construction or reset().
            if (audioBaseTime == 0L)
            {
                audioBaseTime = now;
                audioStreamDuration = 0L;
            }
            else if (!audioStarted)
            {
                // If video started first, audio is rebased onto the video start, and this packet's
                // rtime absorbs the gap. Example: video base 1000, audio base 1200, now 1250,
                // duration 0 gives rtime 250.
                if (videoBaseTime != 0L) // video started
                {
                    audioBaseTime = videoBaseTime; // handle delay in the beginning
                    mediaData.rtime = (int) (now - (audioBaseTime + audioStreamDuration));
                }
                audioStarted = true;
            }

            // Duration is the sum of relative times, so any rtime correction above is reflected
            // here.
            audioStreamDuration += mediaData.rtime;
            audioStreamSize += mediaData.size();
            lastAudioTime = now;

            // Listeners are called on the microphone's thread; the shared fields are not
            // synchronized between the audio and video threads.
            fireAudioData(mediaData);
        }

    }

    /**
     * Listens for camera events and keeps audio and video streams in sync.
     */
    final class VideoSyncListener implements ICamera.IListener
    {
        // ----------------------------------------------------------------------
        //
        // Implementation of ICamera.IListener
        //
        // ----------------------------------------------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void onFlvData(MediaData mediaData)
        {
            // do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onVideoData(MediaData mediaData)
        {
            final long now = System.currentTimeMillis();
            mediaData.timestamp = -1; // set timestamp manually
            // The first video packet sets the base and is not counted in the duration.
            if (videoBaseTime == 0L)
            {
                videoBaseTime = now;
                videoStreamDuration = 0L;
            }
            else
            {
                videoStreamDuration += mediaData.rtime;
            }
            videoStreamSize += mediaData.size();

            // Correction is applied only while audio is flowing, so video passes through unchanged
            // until audio starts.
            if (audioStarted) // audio is working
            {
                // Example: lastAudioTime 5000 and now 5401 exceeds 400, so audio is treated as
                // stopped.
                if (now - lastAudioTime > audioInterval * 4) // audio stopped?
                {
                    // This clears the flag so the next audio packet goes through the rebasing
                    // branch again.
                    audioStarted = false; // wait for audio again

                    // handle video delay in the beginning
                    mediaData.rtime = (int) (now - (videoBaseTime + videoStreamDuration));
                }
                else // audio is working
                // synchronize video with the audio
                {
                    // A positive diff means video is ahead of audio; the user skew shifts the
                    // target. Example: skew 0, video duration 3000, audio 2800, equal bases gives
                    // diff 200, so the frame is shortened.
                    long diff = skew + (videoStreamDuration - audioStreamDuration)
                            + (videoBaseTime - audioBaseTime);
                    // The ±100 ms dead band avoids constant small corrections; each frame moves by
                    // at most 100 ms.
                    if (diff < -100L)
                    { // + 100 = wait 100ms
                        // Video is behind, so this frame is held 100 ms longer.
                        mediaData.rtime += 100;

                        // correct stream duration to compensate the delay
                        videoStreamDuration += 100L;
                    }
                    else if (diff > 100L)
                    {
                        // The original rtime is kept so the duration is corrected by the amount
                        // actually removed, not a flat 100.
                        int rtime = mediaData.rtime;

                        // - 100 = drop 100ms
                        mediaData.rtime = Math.max(rtime - 100, 20);

                        // correct stream duration to compensate the stretch
                        videoStreamDuration -= rtime - mediaData.rtime;
                    }
                }
            }

            // The timestamp is -1 on every forwarded frame, so receivers must rely on rtime.
            fireVideoData(mediaData);
        }

    }

    // ------------------------------------------------------------------------
    //
    // Variables
    //
    // ------------------------------------------------------------------------

    /**
     * Synchronization skew between audio and video streams (in ms).
     */
    private volatile int skew = 0;

    // audio-specific variables:
    private long audioBaseTime = 0L;

    /**
     * This is a sum of rtime values in ms, used as the divisor in getAudioStreamBitrate().
     */
    private long audioStreamDuration = 0L; // in ms

    /**
     * This counts bytes of every audio packet forwarded since the last reset().
     */
    private long audioStreamSize = 0L;

    /**
     * False until a second audio packet arrives, and set back to false when the video side detects
     * an audio gap.
     */
    private boolean audioStarted = false;

    /**
     * This is wall-clock time of the latest audio packet, compared against video arrival times.
     */
    private long lastAudioTime = 0L;

    /**
     * This stays 0 until the first audio packet, then 100 ms.
     */
    private int audioInterval = 0;

    // video-specific variables:
    private long videoBaseTime = 0L;

    /**
     * This can be lowered by dropped time or raised by hold time, so it is not pure elapsed time.
     */
    private long videoStreamDuration = 0L; // in ms

    private long videoStreamSize = 0L;

    /**
     * A copy-on-write set lets listeners be added or removed while events are being fired;
     * duplicates are ignored.
     */
    private Collection<ICamera.IListener> videoListeners = new CopyOnWriteArraySet<ICamera.IListener>();

    private Collection<IMicrophone.IListener> audioListeners = new CopyOnWriteArraySet<IMicrophone.IListener>();

    // ------------------------------------------------------------------------
    //
    // Constructors
    //
    // ------------------------------------------------------------------------

    /**
     * Constructs the synchronizer and subscribes it to the camera and
     * microphone events.
     * 
     * @param camera
     *            camera
     * @param microphone
     *            microphone
     */
    public AudioVideoPublisherSynchronizer(ICamera camera, IMicrophone microphone)
    {
        // Listener objects are never unsubscribed from the camera or microphone, so this
        // synchronizer receives events for as long as those sources keep them.
        camera.addListener(new VideoSyncListener());
        microphone.addListener(new AudioSyncListener());
    }

    // ------------------------------------------------------------------------
    //
    // Private methods
    //
    // ------------------------------------------------------------------------

    /**
     * Fires an audio data event.
     * 
     * @param mediaData
     */
    private void fireAudioData(MediaData mediaData)
    {
        for (IMicrophone.IListener listener : audioListeners)
        {
            listener.onAudioData(mediaData);
        }
    }

    /**
     * Fires a video data event.
     * 
     * @param mediaData
     */
    private void fireVideoData(MediaData mediaData)
    {
        for (ICamera.IListener listener : videoListeners)
        {
            listener.onVideoData(mediaData);
        }
    }

    // ------------------------------------------------------------------------
    //
    // Public methods
    //
    // ------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void addListener(ICamera.IListener listener)
    {
        videoListeners.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addListener(IMicrophone.IListener listener)
    {
        audioListeners.add(listener);
    }

    /**
     * Returns audio stream bitrate.
     * 
     * @return audio stream bitrate in kbit/s
     */
    public int getAudioStreamBitrate()
    {
        // Bytes*8/ms equals kbit/s. Example: 25000 bytes over 2000 ms gives 100. A zero duration
        // returns 0 instead of dividing by zero.
        return (audioStreamDuration == 0) ? 0 : (int) (audioStreamSize * 8L / audioStreamDuration);
    }

    /**
     * Returns audio stream duration.
     * 
     * @return audio stream duration in ms
     */
    public long getAudioStreamDuration()
    {
        return audioStreamDuration;
    }

    /**
     * Returns audio stream size.
     * 
     * @return audio stream size in bytes
     */
    public long getAudioStreamSize()
    {
        return audioStreamSize;
    }

    /**
     * Returns video stream bitrate.
     * 
     * @return video stream bitrate in kbit/s
     */
    public int getVideoStreamBitrate()
    {
        // The same kbit/s formula as for audio; drops and holds change the duration and so the
        // reported rate.
        return (videoStreamDuration == 0) ? 0 : (int) (videoStreamSize * 8L / videoStreamDuration);
    }

    /**
     * Returns video stream duration.
     * 
     * @return video stream duration in ms
     */
    public long getVideoStreamDuration()
    {
        return videoStreamDuration;
    }

    /**
     * Returns video stream size.
     * 
     * @return video stream size in bytes
     */
    public long getVideoStreamSize()
    {
        return videoStreamSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeListener(ICamera.IListener listener)
    {
        videoListeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeListener(IMicrophone.IListener listener)
    {
        audioListeners.remove(listener);
    }

    /**
     * Resets the state of the synchronizer.
     */
    public void reset()
    {
        // reset audio-specific variables:
        audioBaseTime = 0L;
        // Zeroing the bases makes the next packets on each side behave as the first ones again.
        audioStreamDuration = 0L; // in ms
        audioStreamSize = 0L;
        audioStarted = false;
        lastAudioTime = 0L;
        audioInterval = 0;
        // reset video-specific variables:
        videoBaseTime = 0L;
        videoStreamDuration = 0L; // in ms
        videoStreamSize = 0L;
    }

    /**
     * Set synchronization skew between audio and video streams.
     * 
     * @param skew
     *            synchronization skew (in ms)
     */
    public void setSkew(int skew)
    {
        this.skew = skew;
    }

}
