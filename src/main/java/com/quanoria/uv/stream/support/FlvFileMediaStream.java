/*
 * Reads an FLV file tag by tag and delivers audio, video and notify tags to an IMediaStream
 * listener. The constructor opens the file and consumes the header; each retrieve call then reads
 * one tag through the inner FlvTagProcessor, which turns audio and video bodies into
 * MediaDataByteArray frames with per-kind relative times and decodes notify tags as AMF. The
 * listener passed to retrieve is kept in a field so the processor can reach it during Flv.readTag,
 * and release closes the file.
 */
package com.quanoria.uv.stream.support;

import app.binary.AmfContext;
import app.binary.AmfDecoder;
import app.binary.LimitedInputStream;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.fformat.Flv;
import com.quanoria.uv.stream.IMediaStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FlvFileMediaStream extends FileMediaStream implements IMediaStream
{
    /**
     * Set to null on release, after which retrieve returns false without reading.
     */
    private InputStream input = null;
    /**
     * Timestamp of the most recent tag of any kind, reported with end and exception events.
     */
    private long lastTimestamp = 0;
    /**
     * Separate per-kind timestamps let audio and video each compute rtime from their own previous
     * tag.
     */
    private long lastAudioTimestamp = 0;
    private long lastVideoTimestamp = 0;
    private FlvTagProcessor tagProcessor = null;
    private IMediaStream.IListener listener = null;

    /**
     * Constructs a new FlvFileMediaStream.
     * 
     * @param file
     *            file handle
     */
    public FlvFileMediaStream(final File file) throws Exception
    {
        // -1 is below the buffering threshold, so this opens the file unbuffered.
        this(file, -1);
    }

    /**
     * Constructs a new FlvFileMediaStream.
     * 
     * @param file
     *            file handle
     * @param bufferSize
     *            input buffer size; values below 128 KB read unbuffered
     */
    public FlvFileMediaStream(final File file, final int bufferSize) throws Exception
    {
        super(file);

        this.input = (bufferSize < 128 * 1024) ? new FileInputStream(file) : new BufferedInputStream(new FileInputStream(file), bufferSize);
        this.tagProcessor = new FlvTagProcessor();

        // The header is consumed here so that the first retrieve starts at a tag.
        Flv.readHeader(this.input);
    }

    /**
     * Constructs a new FlvFileMediaStream.
     * 
     * @param pathname
     *            file pathname
     */
    public FlvFileMediaStream(final String pathname) throws Exception
    {
        this(new File(pathname));
    }

    public FlvFileMediaStream(final String pathname, final int bufferSize) throws Exception
    {
        this(new File(pathname), bufferSize);
    }

    @Override
    public void release()
    {
        try {
            if (this.input != null) {
                this.input.close();
                // Nulling the stream keeps a second release from closing it again.
                this.input = null;
            }
        }
        catch (final IOException ie) { // ignore
            ;
        }

        super.release();
    }

    /**
     * Retrieves the next media data from this media stream. Also, corresponding
     * callback(s) are performed.
     * 
     * @param listener
     *            listener of events caused by data retrieval
     * @return true on success, false otherwise
     */
    @Override
    public boolean retrieve(final IMediaStream.IListener listener)
    {
        boolean success = false;

        if (this.input != null) {

            // Stored before reading because the processor callbacks fire inside Flv.readTag and
            // use this field.
            this.listener = listener;

            try {
                // A positive result means a tag was read; otherwise onEnd is called and false
                // returned.
                if (Flv.readTag(this.input, this.tagProcessor) > 0) {
                    success = true;
                }
                else {
                    listener.onEnd(this.lastTimestamp);
                }
            }
            catch (final Exception e) {
                // Read or callback failures go to onException with the last seen timestamp, and
                // retrieve returns false.
                listener.onException(this.lastTimestamp, e);
            }
        }

        return success;
    }

    /**
     * FLV tag processor.
     */
    final class FlvTagProcessor extends Flv.TagProcessorAdapter
    {
        public FlvTagProcessor()
        {}

        @Override
        public void onTag(final int type, final int size, final long timestamp, final int streamId, final InputStream in)
                throws IOException
        {
            MediaDataByteArray mediaData;
            ByteArray bytes;

            // Updated for every tag type, including skipped ones.
            FlvFileMediaStream.this.lastTimestamp = timestamp;

            switch (type) {
                case 8: // audio
                    bytes = new ByteArray(size);
                    in.read(bytes.array, bytes.offset, bytes.length);

                    // rtime is the gap from the previous tag of the same kind, so the first audio
                    // tag's rtime equals its full timestamp. The tag is the first byte read.
                    mediaData = new MediaDataByteArray((int) (timestamp - FlvFileMediaStream.this.lastAudioTimestamp), timestamp, bytes);

                    FlvFileMediaStream.this.lastAudioTimestamp = timestamp;

                    FlvFileMediaStream.this.listener.onAudioData(mediaData);
                    break;

                case 18: { // notify
                    // Bounds AMF decoding by the tag's size; whatever the decoder leaves unread is
                    // skipped below so the next tag starts in place.
                    final LimitedInputStream lin = new LimitedInputStream(in, size);

                    try {
                        FlvFileMediaStream.this.listener.onNotify(AmfDecoder.decode(lin, new AmfContext(), null));
                    }
                    catch (final Exception e) {
                        // Decode errors are dropped so one bad notify tag does not stop the
                        // stream.
                        ; // ignore
                    }

                    final int count = lin.available();
                    if (count > 0) {
                        in.skip(count);
                    }
                }
                    break;

                case 9: // video
                    bytes = new ByteArray(size);
                    in.read(bytes.array, bytes.offset, bytes.length);

                    // Video rtime is the gap from the previous video tag, the same way audio is
                    // handled.
                    mediaData = new MediaDataByteArray((int) (timestamp - FlvFileMediaStream.this.lastVideoTimestamp), timestamp, bytes);

                    FlvFileMediaStream.this.lastVideoTimestamp = timestamp;

                    FlvFileMediaStream.this.listener.onVideoData(mediaData);
                    break;

                default: {
                    // Tags of any other type are skipped by their body size without notifying the
                    // listener.
                    final LimitedInputStream lin = new LimitedInputStream(in, size);

                    if (lin.available() > 0) {
                        in.skip(lin.available());
                    }
                }
                    break;
            }
        }
    }
}
