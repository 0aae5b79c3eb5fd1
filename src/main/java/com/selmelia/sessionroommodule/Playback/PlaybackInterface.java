package com.selmelia.sessionroommodule.Playback;

/**
 * Playback progress reported to the player screen.
 */
public interface PlaybackInterface {
    void setStreamLength(double time);

    void setSessionStartTimeGap(double time);

    void updateTimer(int second);
}
