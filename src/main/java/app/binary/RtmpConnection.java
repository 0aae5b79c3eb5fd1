/*
 * Declares a byte-stream connection that opens input and output streams and exposes a traffic
 * monitor, a name, a state code and an info map. Connection events go to one ConnectionListener
 * set through setListener, and NullSessionListener ignores every event.
 */
package app.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Map;

public interface RtmpConnection {

    public static interface ConnectionListener {

        /**
         * Delivers the stream to read from together with an int horizon.
         */
        public void onData(InputStream stream, int horizon);

        public void onDisconnected(String name);

        public void onConnected(InetAddress address);

        public void onError(String message);

    }

    /**
     * Empty implementation of every ConnectionListener method.
     */
    public static class NullSessionListener implements ConnectionListener {

        public void onData(InputStream stream, int horizon) {
        }

        public void onDisconnected(String name) {
        }

        public void onConnected(InetAddress address) {
        }

        public void onError(String message) {
        }

    }

    public BandwidthMonitor getTrafficMonitor();

    public String getName();

    /**
     * Can throw IOException, unlike close and start.
     */
    public void setListener(ConnectionListener listener) throws IOException;

    public void close();

    public void start();

    /**
     * openInput and openOutput can each throw IOException.
     */
    public InputStream openInput() throws IOException;

    public OutputStream openOutput() throws IOException;

    /**
     * Returns state.
     * 
     * @return one of connection state constants
     */
    public int getState();

    public Map<String, Object> getInfo();

}
