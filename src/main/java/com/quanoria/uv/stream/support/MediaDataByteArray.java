/*
 * MediaData backed by a single ByteArray, with the tag given explicitly or taken as the payload's
 * first byte read unsigned. read wraps the payload in a stream, size is its length, and write
 * copies a sub-range out directly.
 */
package com.quanoria.uv.stream.support;

import com.quanoria.io.ByteArray;
import com.quanoria.io.ByteArrayInputStream;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MediaDataByteArray extends MediaData
{
    public final ByteArray payload;

    public final int tag;

    public MediaDataByteArray(final int rtime, final long timestamp, final int tag, final ByteArray payload)
    {
        super(rtime, timestamp);

        this.payload = payload;
        this.tag = tag;
    }

    public MediaDataByteArray(final int rtime, final long timestamp, final ByteArray payload)
    {
        super(rtime, timestamp);

        this.payload = payload;
        // The first payload byte, masked to 0..255, becomes the tag; e.g. byte value -1 gives 255.
        this.tag = (payload.array[payload.offset] & 0xff);
    }

    public MediaDataByteArray(final int rtime, final ByteArray payload)
    {
        super(rtime);

        this.payload = payload;
        this.tag = (payload.array[payload.offset] & 0xff);
    }

    public MediaDataByteArray(final int rtime, final byte[] bytes)
    {
        this(rtime, new ByteArray(bytes));
    }

    public MediaDataByteArray(final ByteArray payload)
    {
        // rtime and timestamp are both 0, so hasAbsoluteTimestamp reports true.
        this(0, 0, payload);
    }

    @Override
    public InputStream read() throws IOException
    {
        return new ByteArrayInputStream(this.payload);
    }

    @Override
    public int size()
    {
        return this.payload.length;
    }

    @Override
    public int tag()
    {
        return this.tag;
    }

    @Override
    public int write(final OutputStream out, final int offset, final int length) throws IOException
    {
        // Writes at most what remains after offset; e.g. length 100 at offset 60 of an 80-byte
        // payload writes 20, and that count is returned.
        final int actualLength = Math.min(this.payload.length - offset, length);

        out.write(this.payload.array, this.payload.offset + offset, actualLength);

        return actualLength;
    }
}
