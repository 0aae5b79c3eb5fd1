package app.binary;

import com.quanoria.io.ByteArray;
import com.quanoria.io.ByteArrayOutputStream;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.support.MediaDataByteArray;

import java.io.IOException;

/**
 * Ring buffer writer.
 */
public final class RingBufferWriter {

    private final byte[] buffer;

    private final ByteArrayOutputStream output;

    public RingBufferWriter(byte[] buffer) {
        this.buffer = buffer;
        this.output = new ByteArrayOutputStream(buffer);
    }

    /**
     * Copies data to buffer.
     * 
     * @param mediaData
     *            media data
     * @return media data
     * @throws IOException
     *             I/O exception
     */
    public MediaData copyIntoRing(MediaData mediaData) throws IOException {
        MediaData copy;
        final int size = mediaData.size();
        if (size >= buffer.length) {
            byte[] bytes = new byte[size];
            mediaData.write(new ByteArrayOutputStream(bytes), 0, size);
            copy = new MediaDataByteArray(mediaData.rtime, mediaData.timestamp, new ByteArray(bytes));
        } else {
            int position = output.getWritten();
            if ((position + size) >= buffer.length) {
                output.seek(0);
                position = 0;
            }
            mediaData.write(output, 0, size);
            copy = new MediaDataByteArray(mediaData.rtime, mediaData.timestamp, new ByteArray(buffer, position, size));
        }
        return copy;
    }

}
