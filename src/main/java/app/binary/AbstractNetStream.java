package app.binary;

import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.client.rtmp.INetStream;
import com.quanoria.uv.stream.MediaData;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base implementation of {@link INetStream} that keeps the listeners, the client
 * object and the buffer time.
 *
 * @see INetStream
 */
public abstract class AbstractNetStream implements INetStream, StreamInfoHolder {

    /** Stores object for NetStream.client property. */
    private Object clientObject = this;

    /** Current object encoding (AMF0, AMF3). */
    private ObjectEncoding encoding = ObjectEncoding.AMF0;

    /** Set of event listeners. */
    private Collection<INetStream.IListener> listeners = new CopyOnWriteArraySet<INetStream.IListener>();

    private StreamInfo streamInfo = null;

    /** Stores buffer time in seconds. */
    private double bufferTime = 0;

    /**
     * The native {@code onIOError(...)} method of a NetStream instance.
     *
     * @param info
     *           information message
     */
    protected final void dispatchIOError(String info) {
        for (INetStream.IListener l: listeners) {
            l.onIOError(this, info);
        }
    }

    /**
     * The native {@code onCuePoint(...)} method of a NetStream instance.
     *
     * @param info
     *           information object
     */
    protected final void dispatchCuePoint(Map<String, Object> info) {
        // Listeners live in a copy-on-write set, so they can unregister during a dispatch without
        // disturbing it.
        for (INetStream.IListener l: listeners) {
            l.onCuePoint(this, info);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addEventListener(INetStream.IListener listener) {
        listeners.add(listener);
    }

    /**
     * The native {@code onMetaData(...)} method of a NetStream instance.
     *
     * @param info
     *           information object
     */
    protected final void dispatchMetaData(Map<String, Object> info) {
        for (INetStream.IListener l: listeners) {
            l.onMetaData(this, info);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double bufferTime() {
        return this.bufferTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bufferTime(double seconds) {
        this.bufferTime = seconds;
    }

    /**
     * The native {@code onStatus(...)} method of a NetStream instance.
     *
     * @param info
     *           information object
     */
    protected final void dispatchNetStatus(Map<String, Object> info) {
        for (INetStream.IListener l: listeners) {
            l.onNetStatus(this, info);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object client() {
        return this.clientObject;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void client(Object client) {
        // A null client falls back to this object.
        this.clientObject = (client == null ? this : client);
    }

    /**
     * Clears all listeners.
     */
    @Override
    public void close() {
        // Only the listeners are dropped. Client, encoding and buffer time are kept.
        this.listeners.clear();
    }

    /**
     * The native {@code onPlayStatus(...)} method of a NetStream instance.
     *
     * @param info
     *           information object
     */
    protected final void dispatchPlayStatus(Map<String, Object> info) {
        for (INetStream.IListener l: listeners) {
            l.onPlayStatus(this, info);
        }
    }

    /**
     * Returns the stream information object.
     *
     * @return reference to information object
     */
    public final StreamInfo getStreamInfo() {
        return this.streamInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObjectEncoding objectEncoding() {
        return this.encoding;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeEventListener(INetStream.IListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Sets the stream information object.
     *
     * @param streamInfo
     *           information object of stream
     */
    public void setStreamInfo(StreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }

    /**
     * Used to gather statictics about media data.
     */
    public final class MediaDataTracker {

        /** Stores latest time. */
        public int timestamp = 0;
        /** Amount of packets. */
        public int count = 0;
        /** Size in byte. */
        public int totalSize = 0;

        /**
         * Tracks specified packet.
         *
         * @param mediaData
         *           media data to track
         * @return {@code mediaData} instance
         */
        public MediaData track(MediaData mediaData) {
            // The first packet sets the timestamp to 0, and later packets add their relative time.
            // For example, rtimes 40, 33 and 33 give 0, 33 and 66.
            this.timestamp = (this.count == 0 ? 0 : (this.timestamp + mediaData.rtime));
            this.count++;
            // The total is a plain int and can overflow on very long streams.
            this.totalSize += mediaData.size();

            return mediaData;
        }
    }
}
