/*
 * Mutable counters for one media stream: a start time, accumulated duration, frame count and byte
 * size, with copy constructors, field-wise equality and a reset that returns the prior values.
 */
package com.quanoria.uv.stream;

import java.io.Serializable;

public final class StreamInfo implements Serializable
{
    /** accumulated media duration, unit: milliseconds */
    public long duration;

    /** media frame(s) */
    public long frames;

    /** media size (in bytes) */
    public long size;

    /**
     * timestamp, unit: milliseconds
     */
    public long timestamp;

    public StreamInfo()
    {}

    public StreamInfo(final long timestamp, final long duration, final long frames, final long size)
    {
        this.timestamp = timestamp;
        this.duration = duration;
        this.frames = frames;
        this.size = size;
    }

    public StreamInfo(final long timestamp, final StreamInfo streamInfo)
    {
        this.timestamp = timestamp;

        this.duration = streamInfo.duration;
        this.frames = streamInfo.frames;
        this.size = streamInfo.size;
    }

    public StreamInfo(final StreamInfo streamInfo)
    {
        // Copies all four fields, timestamp included.
        this(streamInfo.timestamp, streamInfo);
    }

    @Override
    public boolean equals(final Object obj)
    {
        boolean equal = false;

        if (obj != null) {
            if (obj == this) {
                equal = true;
            }
            else if (obj instanceof StreamInfo) {
                final StreamInfo streamInfo = (StreamInfo) obj;

                // All four fields must match; hashCode uses only timestamp, which equal objects
                // share.
                equal = ((this.timestamp == streamInfo.timestamp) && (this.duration == streamInfo.duration)
                        && (this.frames == streamInfo.frames) && (this.size == streamInfo.size));
            }
        }

        return equal;
    }

    /** returns average rtime */
    public int getAvgRtime()
    {
        final int avgRtime;

        // Fewer than two frames give 0, since n frames span n-1 gaps; e.g. duration 1000 over 11
        // frames averages 100.
        if (this.frames < 2) {
            avgRtime = 0;
        }
        else {
            avgRtime = (int) Math.floor(this.duration / (double) (this.frames - 1));
        }

        return avgRtime;
    }

    @Override
    public int hashCode()
    {
        return (int) (this.timestamp);
    }

    /**
     * @return previous state of this instance as a new StreamInfo instance
     */
    public StreamInfo reset()
    {
        // Only duration, frames and size return to zero, after the copy is made; timestamp is left
        // as is.
        final StreamInfo streamInfo = new StreamInfo(this);

        this.duration = 0;
        this.frames = 0;
        this.size = 0;

        return streamInfo;
    }

    @Override
    public String toString()
    {
        return ("StreamInfo [" + this.timestamp + ", " + this.duration + ", " + this.frames + ", " + this.size + "]");
    }
}
