/*
 * Declares a protocol connection that is given an RtmpConnection through attachSession and reports
 * received messages, byte counts, errors and closure to a Listener. Control, command, media and
 * shared-object messages each have their own callback, carrying Metadata, MediaData,
 * UserControlMessage, SharedObjectMessage or ChunkEncoder.Header as the payload. NullListener
 * implements every callback as an empty method, so a subclass can override only the ones it needs.
 * Every send method can throw IOException, and sendNotify, sendInvoke and sendSharedObject also
 * take the ObjectEncoding to use.
 */
package app.binary;

import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

/**
 * Protocol connection.
 */
public interface ProtocolConnection {

    /**
     * Protocol event listener.
     */
    public static interface Listener {
        /**
         * The leading int of most callbacks is named id here and channelId in NullListener.
         */
        public void onSetChunkSize(int id, int chunkSize);

        public void onWindowAckSize(int id, int windowSize);

        /**
         * Delivers a parsed ChunkEncoder.Header on its own, without a message body.
         */
        public void onHeader(ChunkEncoder.Header header);

        public void onSetPeerBandwidth(int channelId, int windowSize);

        public void onPeer(int channelId, int peerBandwidth);

        public void onUserControl(int id, UserControlMessage message);

        /**
         * onCommand, onNotify, onReply and onInvoke share one signature and differ only in which
         * callback receives the Metadata.
         */
        public void onCommand(int id, int streamId, Metadata message);

        public void onNotify(int id, int streamId, Metadata message);

        public void onReply(int id, int streamId, Metadata message);

        public void onInvoke(int id, int streamId, Metadata message);

        /**
         * onVideo, onAudio and onAggregate each deliver a MediaData together with its id and
         * streamId.
         */
        public void onVideo(int id, int streamId, MediaData message);

        public void onAudio(int id, int streamId, MediaData message);

        public void onAggregate(int id, int streamId, MediaData message);

        /**
         * The counter is a long, unlike the int sizes of the other control callbacks.
         */
        public void onAcknowledgement(int id, long counter);

        /**
         * onSharedObject and onSharedEvent both carry a SharedObjectMessage and differ only in
         * which callback is called.
         */
        public void onSharedObject(int id, SharedObjectMessage message);

        public void onSharedEvent(int id, SharedObjectMessage message);

        /**
         * onError carries an id, while onFailure and onClosed take only a message string.
         */
        public void onError(int id, String message, Exception exception);

        public void onFailure(String message, Exception exception);

        public void onClosed(String message);

        /**
         * Reports an error together with the raw type, time and data values and the buffer
         * involved.
         */
        public void onRawError(int type, int time, int data, byte[] buf, Exception exception);

        public void onInactivityTimeout(int timeoutMillis);

        /**
         * onBytes and onWritten take a total and a count, while onRead and onWrite take a count
         * only.
         */
        public void onBytes(long total, long count);

        public void onRead(long count);

        public void onWrite(long count);

        public void onWritten(long total, long count);

        /**
         * Varargs log callback; args may be empty.
         */
        public void onLog(String message, Object... args);
    }

    /**
     * Empty implementation of every Listener method, usable where a listener is required but
     * nothing needs handling.
     */
    public static class NullListener implements Listener {

        public void onSetChunkSize(int channelId, int value) {
        }

        public void onWindowAckSize(int id, int windowSize) {
        }

        public void onHeader(ChunkEncoder.Header header) {
        }

        public void onSetPeerBandwidth(int channelId, int windowSize) {
        }

        public void onPeer(int channelId, int peerBandwidth) {
        }

        public void onUserControl(int channelId, UserControlMessage message) {
        }

        public void onCommand(int channelId, int streamId, Metadata message) {
        }

        public void onNotify(int channelId, int streamId, Metadata message) {
        }

        public void onReply(int channelId, int streamId, Metadata message) {
        }

        public void onInvoke(int channelId, int streamId, Metadata message) {
        }

        public void onVideo(int channelId, int streamId, MediaData message) {
        }

        public void onAudio(int channelId, int streamId, MediaData message) {
        }

        public void onAggregate(int channelId, int streamId, MediaData message) {
        }

        public void onAcknowledgement(int channelId, long counter) {
        }

        public void onSharedObject(int channelId, SharedObjectMessage message) {
        }

        public void onSharedEvent(int channelId, SharedObjectMessage message) {
        }

        public void onError(int channelId, String message, Exception exception) {
        }

        public void onFailure(String connectionString, Exception exception) {
        }

        public void onClosed(String connectionString) {
        }

        public void onRawError(int type, int time, int data, byte[] buf, Exception exception) {
        }

        public void onInactivityTimeout(int timeoutMillis) {
        }

        public void onBytes(long total, long count) {
        }

        public void onRead(long count) {
        }

        public void onWrite(long count) {
        }

        public void onWritten(long total, long count) {
        }

        public void onLog(String message, Object... args) {
        }

    }

    /**
     * Returned as a BandwidthMonitor, the interface ByteCounter implements.
     */
    BandwidthMonitor getTrafficMonitor();

    /**
     * Can throw IOException, unlike setListener.
     */
    void attachSession(RtmpConnection connection) throws IOException;

    void setListener(Listener listener);

    /**
     * Returns the bytes received on a stream.
     * 
     * @param streamId
     *            stream identifier
     * @return bytes received
     */
    int getBytesReceived(int streamId);

    InetAddress getRemoteAddress();

    /**
     * Returns the frames of a stream received in the last full second.
     * 
     * @param streamId
     *            stream identifier
     * @return frames per second
     */
    int getFps(int streamId);

    /**
     * Returns the latest media timestamp of a stream.
     * 
     * @param streamId
     *            stream identifier
     * @return timestamp in milliseconds
     */
    int getLastTimestamp(int streamId);

    ProtocolLayerInfo getLayerInfo();

    /**
     * Takes the received byte count as a long.
     */
    void sendAcknowledgement(long bytesReceived) throws IOException;

    void setBufferLength(int length);

    /**
     * setOutChunkSize and setInChunkSize set the two directions separately and throw no
     * IOException, unlike sendChunkSize.
     */
    void setOutChunkSize(int chunkSize);

    void setInChunkSize(int chunkSize);

    void sendSharedObject(SharedObjectMessage message, ObjectEncoding objectEncoding) throws IOException;

    /**
     * Returns pending count.
     * 
     * @return pending count
     */
    int getPendingCount();

    void sendUserControl(UserControlMessage message) throws IOException;

    void sendWindowAckSize(int windowSize) throws IOException;

    void sendNotify(int channelId, int streamId, Metadata message, ObjectEncoding objectEncoding) throws IOException;

    /**
     * sendFlvData, sendVideo and sendAudio take MediaData and no ObjectEncoding.
     */
    void sendFlvData(int channelId, int streamId, MediaData message) throws IOException;

    void sendVideo(int channelId, int streamId, MediaData message) throws IOException;

    void sendInvoke(int channelId, int streamId, Metadata message, ObjectEncoding objectEncoding) throws IOException;

    void sendAudio(int channelId, int streamId, MediaData message) throws IOException;

    /**
     * Takes a message string and throws no IOException.
     */
    void close(String message);

    /**
     * Takes a flag and a map of named arguments, and can throw IOException.
     */
    void startHandshake(boolean start, Map<String, Object> args) throws IOException;

    void setReadBuffer(byte[] bs);

    void sendChunkSize(int value) throws IOException;

}
