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
        public void onAck(int id, int sz);

        public void onSetting(int type, int value);

        public void onHeader(ChunkEncoder.Header header);

        public void onWindow(int channelId, int windowSize);

        public void onPeer(int channelId, int peerBandwidth);

        public void onUserControl(int id, UserControlMessage message);

        public void onCommand(int id, int streamId, Metadata message);

        public void onNotify(int id, int streamId, Metadata message);

        public void onReply(int id, int streamId, Metadata message);

        public void onInvoke(int id, int streamId, Metadata message);

        public void onData(int id, int streamId, MediaData message);

        public void onAudio(int id, int streamId, MediaData message);

        public void onVideo(int id, int streamId, MediaData message);

        public void onCounter(int id, long counter);

        public void onSharedObject(int id, SharedObjectMessage message);

        public void onSharedEvent(int id, SharedObjectMessage message);

        public void onError(int id, String message, Exception exception);

        public void onFailure(String message, Exception exception);

        public void onStatus2(String message);

        public void onRawError(int type, int time, int data, byte[] buf, Exception exception);

        public void onChannelOpened(int id);

        public void onBytes(long total, long count);

        public void onRead(long count);

        public void onWrite(long count);

        public void onWritten(long total, long count);

        public void onLog(String message, Object... args);
    }

    public static class NullListener implements Listener {

        public void onAck(int channelId, int value) {
        }

        public void onSetting(int type, int value) {
        }

        public void onHeader(ChunkEncoder.Header header) {
        }

        public void onWindow(int channelId, int windowSize) {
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

        public void onData(int channelId, int streamId, MediaData message) {
        }

        public void onAudio(int channelId, int streamId, MediaData message) {
        }

        public void onVideo(int channelId, int streamId, MediaData message) {
        }

        public void onCounter(int channelId, long counter) {
        }

        public void onSharedObject(int channelId, SharedObjectMessage message) {
        }

        public void onSharedEvent(int channelId, SharedObjectMessage message) {
        }

        public void onError(int channelId, String message, Exception exception) {
        }

        public void onFailure(String connectionString, Exception exception) {
        }

        public void onStatus2(String connectionString) {
        }

        public void onRawError(int type, int time, int data, byte[] buf, Exception exception) {
        }

        public void onChannelOpened(int channelId) {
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

    BandwidthMonitor getTrafficMonitor();

    void attachSession(RtmpConnection connection) throws IOException;

    void setListener(Listener listener);

    /**
     * Returns stream state.
     * 
     * @param streamId
     *            stream identifier
     * @return state
     */
    int getStreamState(int streamId);

    InetAddress getRemoteAddress();

    /**
     * Returns receive window.
     * 
     * @param streamType
     *            stream type
     * @return receive window
     */
    int getReadLimit(int streamType);

    /**
     * Returns channel identifier.
     * 
     * @param streamId
     *            stream identifier
     * @return channel identifier
     */
    int getChannelId(int streamId);

    ProtocolLayerInfo getLayerInfo();

    void sendAcknowledgement(long bytesReceived) throws IOException;

    void setBufferLength(int length);

    void setStreamRecorded(int streamId);

    void setStreamBegin(int streamId);

    void sendSharedObject(SharedObjectMessage message, ObjectEncoding objectEncoding) throws IOException;

    /**
     * Returns pending count.
     * 
     * @return pending count
     */
    int getPendingCount();

    void sendUserControl(UserControlMessage message) throws IOException;

    void sendPing(int timestamp) throws IOException;

    void sendInvoke(int channelId, int streamId, Metadata message, ObjectEncoding objectEncoding) throws IOException;

    void sendVideo(int channelId, int streamId, MediaData message) throws IOException;

    void sendAudio(int channelId, int streamId, MediaData message) throws IOException;

    void sendNotify(int channelId, int streamId, Metadata message, ObjectEncoding objectEncoding) throws IOException;

    void sendMedia(int channelId, int streamId, MediaData message) throws IOException;

    void sendText(String message);

    void sendResponse(boolean success, Map<String, Object> args) throws IOException;

    void sendRaw(byte[] bs);

    void setPeerBandwidth(int value) throws IOException;

}
