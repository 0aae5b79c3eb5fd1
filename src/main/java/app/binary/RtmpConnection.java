package app.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Map;

public interface RtmpConnection {

    public static interface ConnectionListener {

        public void onStream(InputStream stream, int horizon);

        public void onName(String name);

        public void onAddress(InetAddress address);

    }

    public static class NullSessionListener implements ConnectionListener {

        public void onStream(InputStream stream, int horizon) {
        }

        public void onName(String name) {
        }

        public void onAddress(InetAddress address) {
        }

    }

    public BandwidthMonitor getTrafficMonitor();

    public String getName();

    public void setListener(ConnectionListener listener) throws IOException;

    public void close();

    public void start();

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
