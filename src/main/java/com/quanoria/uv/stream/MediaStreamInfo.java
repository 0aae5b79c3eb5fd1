/*
 * Bundles audio, video and data StreamInfo counters with the timestamp taken at reset, and updates
 * a StreamInfo from each incoming frame. processMediaData turns relative or absolute frame times
 * into a running duration and returns the step for that frame, while calculateBitrate derives a
 * bit rate from two snapshots. reset hands back a copy of the current counters and zeroes the live
 * ones.
 */
package com.quanoria.uv.stream;

import java.io.Serializable;

public final class MediaStreamInfo implements Serializable
{
    public final StreamInfo audio;
    public final StreamInfo data;

    /**
     * timestamp at reset (if any)
     */
    public final long stimestamp;

    public final StreamInfo video;

    public MediaStreamInfo()
    {
        this(0);
    }

    public MediaStreamInfo(final long stimestamp)
    {
        super();

        this.stimestamp = stimestamp;

        this.audio = new StreamInfo();
        this.video = new StreamInfo();
        this.data = new StreamInfo();
    }

    public MediaStreamInfo(final long stimestamp, final MediaStreamInfo msi)
    {
        this.stimestamp = stimestamp;

        // Each StreamInfo is copied, so the new instance shares no counters with msi.
        this.audio = new StreamInfo(msi.audio);
        this.video = new StreamInfo(msi.video);
        this.data = new StreamInfo(msi.data);
    }

    public MediaStreamInfo(final MediaStreamInfo msi)
    {
        this(msi.stimestamp, msi);
    }

    /**
     * Bits per second from the byte growth between two snapshots; e.g. sizes 5000 and 1000 over
     * 2000 ms give 16000.
     */
    public static int calculateBitrate(final long duration, final StreamInfo si1, final StreamInfo si2)
    {
        /* if current duration is 0 --> return default: 0 bit/s */
        return ((duration == 0) ? 0 : (int) ((8 * 1000 * (si1.size - si2.size)) / duration));
    }

    public static int processMediaData(final StreamInfo si, final MediaData m)
    {
        int rtime = 0;

        // Empty frames only bump the frame count and return their own rtime; size and duration
        // stay untouched.
        if (m.size() == 0) {
            ++si.frames;

            rtime = m.rtime;
        }
        else {
            // The first non-empty frame starts the clock: wall time is stored, duration restarts
            // at 0, the frame's rtime is forced to 0, and 0 is returned.
            if (si.frames == 0) {
                si.timestamp = System.currentTimeMillis();
                si.duration = 0;

                m.rtime = 0;
            }
            else {
                // Absolute timestamps set duration directly and return the gap, e.g. duration 1000
                // and timestamp 1040 return 40.
                if (m.hasAbsoluteTimestamp()) {
                    rtime = (int) (m.timestamp - si.duration);

                    si.duration = m.timestamp;
                }
                else if (m.rtime < 0) {
                    // A negative rtime shrinks the duration and 0 is returned.
                    si.duration += m.rtime;
                }
                else if (m.rtime > 5000) {
                    // An rtime above 5000 is taken as absolute: duration 1000 and rtime 6000
                    // return 5000 and set duration to 6000.
                    rtime = m.rtime - (int) si.duration;
                    si.duration = m.rtime;
                }
                else {
                    // A small non-negative rtime is a plain step, added to the duration and
                    // returned unchanged.
                    si.duration += m.rtime;
                    rtime = m.rtime;
                }
            }

            ++si.frames;
            si.size += m.size();
        }

        return rtime;
    }

    public static void processMediaData(final StreamInfo si, final long duration, final int size)
    {
        // The first frame records wall time and zero duration; later frames overwrite duration
        // with the given value rather than adding to it.
        if (si.frames == 0) {
            si.timestamp = System.currentTimeMillis();
            si.duration = 0;
        }
        else {
            si.duration = duration;
        }

        ++si.frames;
        si.size += size;
    }

    @Override
    public boolean equals(final Object obj)
    {
        boolean equal = false;

        if (obj != null) {
            if (obj == this) {
                equal = true;
            }
            else if (obj instanceof MediaStreamInfo) {
                final MediaStreamInfo msi = (MediaStreamInfo) obj;

                // Equal only when stimestamp and all three counters match; hashCode uses
                // stimestamp alone, which equal objects share.
                equal = ((this.stimestamp == msi.stimestamp) && this.audio.equals(msi.audio)
                        && this.video.equals(msi.video) && this.data.equals(msi.data)) ? true : false;
            }
        }

        return equal;
    }

    @Override
    public int hashCode()
    {
        return (int) this.stimestamp;
    }

    /**
     * @return previous state of data as MediaStreamInfo instance
     */
    public MediaStreamInfo reset()
    {
        // The copy is taken before the counters are zeroed, and each StreamInfo keeps its
        // timestamp.
        final MediaStreamInfo msi = new MediaStreamInfo(this);

        this.audio.reset();
        this.video.reset();
        this.data.reset();

        return msi;
    }

    @Override
    public String toString()
    {
        return ("MediaStreamInfo [" + this.stimestamp + ", " + this.audio + ", " + this.video + ", " + this.data + "]");
    }
}
