package app.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.ssl.SSLContext;

public final class NetUtil {

    /**
     * Close quitely.
     * 
     * @param socket
     *            socket
     * @param in
     *            input
     * @param out
     *            output
     */
    public static void closeQuietly(Socket socket, InputStream in, OutputStream out) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception fi) {
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (Exception fi) {
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception se) {
            }
        }
    }

    /**
     * Returns inactivity timeout message.
     * 
     * @param timeout
     *            timeout in milliseconds
     * @return inactivity message
     */
    public static String inactivityMessage(int timeout) {
        return "Inactivity timeout (" + timeout + "ms) is expired!";
    }

    /**
     * Returns the current time of the monotonic clock.
     * 
     * @return time in milliseconds
     */
    public static long nowMillis() {
        return System.nanoTime() / 1000000;
    }

    /**
     * Optional.
     * 
     * @param o
     *            object
     * @return int value
     */
    public static int optInt(Object o, int defaultValue) {
        return o == null ? defaultValue : o instanceof Number ? ((Number) o).intValue() : defaultValue;
    }

    /**
     * Optional.
     * 
     * @param o
     *            object
     * @return boolean value
     */
    public static boolean optBoolean(Object o, boolean defaultValue) {
        return o == null ? defaultValue : o instanceof Boolean ? ((Boolean) o).booleanValue() : defaultValue;
    }

    /**
     * Converts the object to proxy.
     * 
     * @param o
     *            object
     * @return proxy
     */
    public static Proxy toProxy(Object o) {
        return o == null ? Proxy.NO_PROXY : o instanceof Proxy ? (Proxy) o : Proxy.NO_PROXY;
    }

    /**
     * Converts the object to socket address.
     * 
     * @param o
     *            object
     * @return socket address
     */
    public static SocketAddress toSocketAddress(Object o) {
        return o == null ? null : o instanceof SocketAddress ? (SocketAddress) o : null;
    }

    /**
     * Converts the object to SSL context.
     * 
     * @param o
     *            object
     * @return SSL context
     */
    public static SSLContext toSSLContext(Object o) {
        return o == null ? null : o instanceof SSLContext ? (SSLContext) o : null;
    }

    /** Reports a failed connection on the error stream without throwing. */
    public static void reportError(String host, int port, Throwable thr) {
        System.err.println("Failed to connect to the '" + host + ":" + port + "': " + thr);
    }

    /**
     * Throws I/O exception.
     * 
     * @param host
     *            host
     * @param port
     *            port
     * @param thr
     *            cause
     * @throws IOException
     *             I/O exception
     */
    public static void throwConnectFailure(String host, int port, Throwable thr) throws IOException {
        throw new IOException("Failed to connect to the '" + host + ":" + port //
                + "'" + (thr == null ? "" : " (" + thr.getClass().getName() + ": " + thr.getMessage() + ")") //
                + "!");
    }
}
