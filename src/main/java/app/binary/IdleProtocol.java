/*
 * Null-object protocol for a closed connection. Every send, setter and handshake call does
 * nothing, queries return 0 or null, and attachSession fails with an IOException, so no session
 * can be attached. A private ByteCounter serves as the traffic monitor and layer info; nothing
 * here ever counts bytes into it.
 */
package app.binary;

import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

/**
 * Protocol of a closed connection: sends go nowhere and queries answer zero.
 */
public final class IdleProtocol implements ProtocolConnection {

    /**
     * This counter is kept only so that getTrafficMonitor and getLayerInfo have a monitor to
     * return; this class never feeds it.
     */
    private final ByteCounter counter = new ByteCounter();

    @Override
    public BandwidthMonitor getTrafficMonitor() {
        return counter;
    }

    @Override
    public void attachSession(final RtmpConnection connection) throws IOException {
        // This is the only call that reports the closed state; all others fail silently.
        throw new IOException("Connection is closed");
    }

    @Override
    public void setListener(final Listener listener) {
    }

    @Override
    public int getBytesReceived(final int streamId) {
        return 0;
    }

    @Override
    public InetAddress getRemoteAddress() {
        // There is no peer, so the address is null rather than a placeholder.
        return null;
    }

    @Override
    public int getFps(final int streamType) {
        return 0;
    }

    @Override
    public int getLastTimestamp(final int streamId) {
        return 0;
    }

    @Override
    public ProtocolLayerInfo getLayerInfo() {
        // Both the pending byte count and the third argument are given as zero.
        return ProtocolLayerInfos.createLayerInfo(counter, 0, 0);
    }

    @Override
    public void sendAcknowledgement(final long bytesReceived) {
    }

    @Override
    public void setBufferLength(final int length) {
    }

    @Override
    public void setOutChunkSize(final int chunkSize) {
    }

    @Override
    public void setInChunkSize(final int chunkSize) {
    }

    @Override
    public void sendSharedObject(final SharedObjectMessage message, final ObjectEncoding objectEncoding) {
    }

    @Override
    public int getPendingCount() {
        // No bytes are ever queued here.
        return 0;
    }

    @Override
    public void sendUserControl(final UserControlMessage message) {
    }

    @Override
    public void sendWindowAckSize(final int windowSize) {
    }

    @Override
    public void sendNotify(final int channelId, final int streamId, final Metadata message, final ObjectEncoding objectEncoding) {
    }

    @Override
    public void sendFlvData(final int channelId, final int streamId, final MediaData message) {
    }

    @Override
    public void sendVideo(final int channelId, final int streamId, final MediaData message) {
    }

    @Override
    public void sendInvoke(final int channelId, final int streamId, final Metadata message, final ObjectEncoding objectEncoding) {
    }

    @Override
    public void sendAudio(final int channelId, final int streamId, final MediaData message) {
    }

    @Override
    public void close(final String message) {
    }

    @Override
    public void startHandshake(final boolean start, final Map<String, Object> args) {
    }

    @Override
    public void setReadBuffer(final byte[] bs) {
    }

    @Override
    public void sendChunkSize(final int value) {
    }
}
