/*
 * Static helpers that build MediaData from one or more ByteArrays, prepend a header buffer to
 * existing frames, copy payloads out into contiguous ByteArrays, and compare or hex-dump frames by
 * payload. A single buffer becomes MediaDataByteArray and several become MultiBufferMediaData. The
 * copy routines take a shortcut for MediaDataByteArray and otherwise go through write or read.
 * Comparison and hex output build on getMediaDataPayload, so a failing payload read surfaces there
 * as IllegalStateException.
 */
package com.quanoria.uv.stream;

import app.binary.ArrayUtil;
import app.binary.MultiBufferMediaData;

import com.quanoria.io.ByteArray;
import com.quanoria.io.ByteArrayOutputStream;
import com.quanoria.uv.stream.support.MediaDataByteArray;

import java.io.EOFException;
import java.io.InputStream;
import java.util.List;

public class MediaDataFactory
{
    /**
     * The protected constructor keeps the class from being instantiated freely; every member shown
     * is static.
     */
    protected MediaDataFactory()
    {}

    public static MediaData create(final int rtime, final long timestamp, final int tag, final ByteArray payload)
    {
        return new MediaDataByteArray(rtime, timestamp, tag, payload);
    }

    public static MediaData create(final int rtime, final long timestamp, final int tag, final List<ByteArray> payloads)
    {
        // The list is copied into an array of exactly its size, keeping payload order.
        return create(rtime, timestamp, tag, payloads.toArray(new ByteArray[payloads.size()]));
    }

    public static MediaData create(final int rtime, final long timestamp, final int tag, final ByteArray[] buffers)
    {
        return new MultiBufferMediaData(rtime, timestamp, tag, buffers);
    }

    public static MediaData create(final int rtime, final long timestamp, final ByteArray bytes)
    {
        return new MediaDataByteArray(rtime, timestamp, bytes);
    }

    public static MediaData create(final int rtime, final ByteArray bytes)
    {
        return new MediaDataByteArray(rtime, bytes);
    }

    /** create new MediaData by preceding a ByteArray to existing MediaData */
    public static MediaData create(final int tag, final ByteArray bytes, final MediaData m)
    {
        // The new frame keeps m's rtime and timestamp but takes the given tag, and bytes always
        // becomes buffer 0.
        final MultiBufferMediaData md;

        if (m instanceof MediaDataByteArray) {
            final MediaDataByteArray mdv = (MediaDataByteArray) m;

            md = new MultiBufferMediaData(mdv.rtime, mdv.timestamp, tag, new ByteArray[] { bytes, mdv.payload });
        }
        else if (m instanceof MultiBufferMediaData) {
            final MultiBufferMediaData mdv = (MultiBufferMediaData) m;
            // Existing buffers shift one slot right, e.g. [a, b, c] becomes [bytes, a, b, c].
            final ByteArray[] buffers = new ByteArray[mdv.buffers.length + 1];
            buffers[0] = bytes;

            System.arraycopy(mdv.buffers, 0, buffers, 1, mdv.buffers.length);

            md = new MultiBufferMediaData(mdv.rtime, mdv.timestamp, tag, buffers);
        }
        else {
            // Any other MediaData is first flattened into one contiguous ByteArray through read,
            // then placed after the new bytes.
            md = new MultiBufferMediaData(m.rtime, m.timestamp, tag, new ByteArray[] { bytes, getMediaDataPayload(m) });
        }

        return md;
    }

    public static MediaData create(final int rtime, final byte[] bytes)
    {
        return new MediaDataByteArray(rtime, bytes);
    }

    /** create new MediaData by preceding a ByteArray to existing MediaData */
    public static MediaData create(final ByteArray bytes, final MediaData m)
    {
        // Reuses m's own tag, so the prefixed frame reports the same tag as the original.
        return create(m.tag(), bytes, m);
    }

    public static boolean equals(final MediaData m1, final MediaData m2)
    {
        // Sizes are compared first, so payloads are copied out only when the lengths match.
        return ((m1.size() == m2.size()) && getMediaDataPayload(m1).equals(getMediaDataPayload(m2)));
    }

    public static boolean equals(final MediaData[] t1, final MediaData[] t2)
    {
        // Arrays of different length are unequal; otherwise elements are compared pairwise and the
        // first mismatch stops the loop, so two empty arrays are equal.
        boolean success = false;

        if (t1.length == t2.length) {
            success = true;

            for (int i = 0; i < t1.length; i++) {
                if (!equals(t1[i], t2[i])) {
                    success = false;
                    break;
                }
            }
        }

        return success;
    }

    public static boolean equalsContent(final MediaData[] tags1, final MediaData[] tags2)
    {
        // Compares total byte counts and the concatenated hex of every payload,
        // case-insensitively, rather than frame by frame.
        return ((size(tags1) == size(tags2)) && (toHexString(tags1).equalsIgnoreCase(toHexString(tags2))));
    }

    public static ByteArray getMediaDataPayload(final MediaData m)
    {
        // A null buffer makes the copy path allocate a fresh array; a MediaDataByteArray returns
        // its own payload object.
        return getMediaDataPayload(m, null, 0);
    }

    public static ByteArray getMediaDataPayload(final MediaData m, final int offset, final int length, byte[] buffer,
            int bufferOffset)
    {
        final ByteArray result;

        // Clamps the copy to what remains after offset and never below zero; e.g. size 100, offset
        // 90, length 20 gives 10, and offset 120 gives 0.
        final int actualLength = Math.max(0, Math.min(length, m.size() - offset));

        // A missing buffer, or one too short for the copy at bufferOffset, is replaced by a new
        // array with four spare bytes, and the copy then starts at index 0.
        if ((buffer == null) || ((buffer != null) && ((bufferOffset + actualLength) >= buffer.length))) {
            bufferOffset = 0;

            buffer = new byte[actualLength + 4]; // +4: padding
        }

        if (m instanceof MediaDataByteArray) { // shortcut
            final ByteArray orig = ((MediaDataByteArray) m).payload;

            // Copies straight from the backing array, shifted by the payload's own offset plus the
            // requested offset.
            System.arraycopy(orig.array, orig.offset + offset, buffer, bufferOffset, actualLength);
        }
        else {
            // Write failures are rethrown unchecked, so no ByteArray with unfilled bytes is
            // returned.
            try {
                m.write(new ByteArrayOutputStream(buffer, bufferOffset), offset, actualLength);
            }
            catch (final Throwable t) {
                throw new IllegalStateException(t);
            }
        }

        // The result views the target buffer, so a caller-supplied buffer is written into and
        // shared with the returned ByteArray.
        result = new ByteArray(buffer, bufferOffset, actualLength);

        return result;
    }

    public static ByteArray getMediaDataPayload(final MediaData m, byte[] buffer, int bufferOffset)
    {
        final ByteArray result;

        // No copy is made: the frame's payload object itself is returned, so changes to it affect
        // the frame.
        if (m instanceof MediaDataByteArray) { // shortcut
            result = ((MediaDataByteArray) m).payload;
        }
        else {
            final int totalLength = m.size();
            final InputStream in;

            if ((buffer == null) || ((buffer != null) && ((bufferOffset + totalLength) >= buffer.length))) {
                bufferOffset = 0;

                buffer = new byte[totalLength + 4]; // +4: padding
            }

            try {
                in = m.read();

                // Reads repeatedly until totalLength bytes are filled; an early end is an error.
                int read = 0;
                while (read < totalLength) {
                    final int n = in.read(buffer, bufferOffset + read, totalLength - read);
                    if (n < 0) {
                        throw new EOFException();
                    }
                    read += n;
                }
            }
            catch (final Throwable t) {
                // Any read failure, including the EOFException for a stream that ends early, is
                // rethrown as IllegalStateException with the cause attached.
                throw new IllegalStateException(t);
            }

            result = new ByteArray(buffer, bufferOffset, totalLength);
        }

        return result;
    }

    public static long size(final MediaData[] tags)
    {
        // Summing into a long avoids int overflow when the total passes Integer.MAX_VALUE; an
        // empty array gives 0.
        long sum = 0;

        for (final MediaData tag : tags) {
            sum += tag.size();
        }

        return sum;
    }

    public static String toHexString(final ByteArray bytes)
    {
        return ArrayUtil.toHexString(bytes);
    }

    public static String toHexString(final MediaData m)
    {
        return ArrayUtil.toHexString(getMediaDataPayload(m));
    }

    public static String toHexString(final byte[] bytes)
    {
        return ArrayUtil.toHexString(bytes);
    }

    public static String toHexString(final MediaData[] tags)
    {
        // Payload hex strings are appended in array order; an empty array yields an empty string.
        final StringBuilder sb = new StringBuilder();

        for (final MediaData tag : tags) {
            sb.append(ArrayUtil.toHexString(getMediaDataPayload(tag)));
        }

        return sb.toString();
    }
}
