package com.quanoria.uv.client.rtmp;

import com.quanoria.io.ByteArray;
import com.quanoria.io.ByteArrayInputStream;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * ByteArray-related utility methods.
 */
public final class ByteArrayUtils {

    /**
     * This is a static-only utility, so it is never instantiated.
     */
    private ByteArrayUtils() {}

    /**
     * Compresses the byte array using the ZLIB format.
     *
     * @param bytes
     *            uncompressed byte array
     * @return compressed byte array
     */
    public static ByteArray compress(final ByteArray bytes) throws Exception {
        // The output buffer is sized to the input length, since compressed data is usually no
        // larger. It grows if needed.
        final ByteArrayOutputStream output = new ByteArrayOutputStream(bytes.length);
        // Best compression trades CPU time for the smallest output.
        final DeflaterOutputStream deflater = new DeflaterOutputStream(output, new Deflater(Deflater.BEST_COMPRESSION));
        // Only the slice [offset, offset + length) of the backing array is compressed.
        deflater.write(bytes.array, bytes.offset, bytes.length);
        // finish() flushes the remaining deflate data and the ZLIB trailer. Without it the output
        // would be truncated.
        deflater.finish();
        return new ByteArray(output.toByteArray());
    }

    /**
     * Uncompresses the ZLIB-compressed byte array.
     *
     * @param bytes
     *            compressed byte array
     * @return uncompressed byte array
     */
    public static ByteArray uncompress(final ByteArray bytes) throws Exception {
        // The buffer starts at twice the compressed size, for example 1000 bytes gives 2000. It
        // grows as needed.
        final ByteArrayOutputStream output = new ByteArrayOutputStream(bytes.length << 1);
        final InflaterInputStream input = new InflaterInputStream(new ByteArrayInputStream(bytes));
        final byte[] buffer = new byte[8192];
        // InflaterInputStream reports 0 once the end of the compressed stream has been reached,
        // which ends the loop.
        while (input.available() > 0) {
            final int numBytes = input.read(buffer);
            // A read of -1 also marks the end of the data, so nothing is written for it.
            if (numBytes < 0) {
                break;
            }
            output.write(buffer, 0, numBytes);
        }
        // Closing releases the inflater held by the stream.
        input.close();
        return new ByteArray(output.toByteArray());
    }

}
