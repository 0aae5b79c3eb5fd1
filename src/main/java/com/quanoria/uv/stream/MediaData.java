/*
 * Abstract media frame with two timing fields and a payload that subclasses expose as a stream, a
 * byte count, a tag and a ranged write. Both timing fields start at -1 unless a constructor sets
 * them, and toString prints size, rtime and timestamp.
 */
package com.quanoria.uv.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class MediaData implements Serializable
{
    /** relative time (milliseconds), -1 by default */
    public int rtime = -1;

    /** timestamp (milliseconds), -1 by default */
    public long timestamp = -1;

    public MediaData()
    {
        super();
    }

    public MediaData(final int rtime)
    {
        super();

        this.rtime = rtime;
    }

    public MediaData(final int rtime, final long timestamp)
    {
        super();

        this.rtime = rtime;
        this.timestamp = timestamp;
    }

    /**
     * True only when rtime and timestamp hold the same number, e.g. 40 and 40; with both left at
     * their defaults of -1 it is also true.
     */
    public boolean hasAbsoluteTimestamp()
    {
        return (this.rtime == this.timestamp);
    }

    /**
     * returns a new InputStream of payload
     */
    public abstract InputStream read() throws IOException;

    /** returns payload size (bytes) */
    public abstract int size();

    public abstract int tag();

    @Override
    public String toString()
    {
        return ("MediaData [" + this.size() + " " + this.rtime + " " + this.timestamp + "]");
    }

    public abstract int write(OutputStream out, int offset, int length) throws IOException;
}
