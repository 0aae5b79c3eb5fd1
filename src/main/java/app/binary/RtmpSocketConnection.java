/*
 * Holds a plain or SSL socket for RTMP. connect opens it, with plain sockets going through the
 * proxy, and wraps its streams; start adds RC4 transforms when the encryption params are present
 * and schedules the StatusPoller. On each tick the poller hands the listener the input stream and
 * its available() count. close shuts everything at once when there is no poller; otherwise it
 * raises closing, so the next tick cancels the task, closes the socket and streams and reports the
 * disconnection.
 */
package app.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;

/**
 * Persistent TCP connection used for RTMP, optionally over SSL. Reads are driven by polling
 * the socket's available-bytes count.
 */
public final class RtmpSocketConnection extends BaseConnection implements RtmpConnection {

  private String host = null;
  private int port = 0;
  private String tag = null;
  private int flags = 0;

  private SSLEngine sslEngine = null;
  private Socket socket = null;
  private InputStream input = null;
  private OutputStream output = null;
  private Runnable statusPoller = null;
  private ScheduledExecutorService executor = null;
  private ScheduledFuture<?> pollTask = null;

  // set by close(); the poller then tears the connection down
  private volatile boolean closing = false;

  public RtmpSocketConnection(ScheduledExecutorService exec, Map<String, Object> params,
      String host, int port) {
    super("rtmp", params);
    this.executor = exec;
    this.host = host;
    this.port = port;
  }

  public RtmpSocketConnection(ScheduledExecutorService exec, Map<String, Object> params,
      SSLEngine sslEngine, String host, int port) {
    this(exec, params, host, port);
    this.sslEngine = sslEngine;
  }

  @Override
  public String getHost() {
    return host;
  }

  @Override
  public void connect(ConnectionListener listener) throws IOException {
    // An existing socket is reused, so a second connect only rewraps the streams.
    if (socket == null) {
      try {
        // SSL sockets are built without getProxy and share this connection's byte counter.
        socket = sslEngine == null ? new Socket(getProxy()) : new SslSocket(sslEngine,
            (ByteCounter) getCounter());
        setupSocket(socket);
        socket.connect(new InetSocketAddress(host, port), getConnectTimeout());
      } catch (Throwable t) {
        // Connect failures are reported, the unconnected socket is dropped and the error rethrown.
        NetUtil.reportError(host, port, t);
        if (socket != null) {
          try {
            socket.close();
          } catch (IOException e) {
            // ignore
          }
          socket = null;
        }
        throw t instanceof IOException ? (IOException) t : new IOException(t);
      }
    }

    // Streams kept from an earlier connect are wrapped again instead of being replaced by the
    // socket's.
    input = wrapInput(input == null ? socket.getInputStream() : input);
    output = wrapOutput(output == null ? socket.getOutputStream() : output);
    // Without a listener no poller exists, so start schedules nothing and close shuts the socket
    // directly.
    if (listener != null) {
      statusPoller = new StatusPoller(listener, socket.getInetAddress());
    }
  }

  @Override
  public int getPort() {
    return port;
  }

  @Override
  public void start() {
    if (getParams().get("__use_encryption__") != null) {
      // The transforms wrap the streams set up by connect, so connect must run first.
      input = new TransformInputStream(input, (Rc4Cipher) getParams().get("__encryption_in__"));
      output = new TransformOutputStream(output, (Rc4Cipher) getParams().get("__encryption_out__"));
    }
    if (statusPoller != null) {
      pollTask = executor.scheduleAtFixedRate(statusPoller, 0, getPollInterval(), TimeUnit.MILLISECONDS);
    }
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return input;
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return output;
  }

  @Override
  public void close() {
    if (statusPoller == null) {
      NetUtil.closeQuietly(socket, input, output);
    } else {
      closing = true;
    }
  }

  // Reports the available bytes to the listener on each tick. Once the closing flag is raised it
  // cleans up and notifies the listener about that.
  final class StatusPoller implements Runnable {
    private final ConnectionListener listener;

    public StatusPoller(ConnectionListener listener, InetAddress address) {
      this.listener = listener;
      this.listener.onConnected(address);
    }

    @Override
    public void run() {
      if (closing) {
        if (pollTask != null) {
          // Interrupts the task if it is running; the socket and streams are closed after that
          // either way.
          pollTask.cancel(true);
          pollTask = null;
        }
        NetUtil.closeQuietly(socket, input, output);
        input = null;
        output = null;
        socket = null;
        executor = null;
        listener.onDisconnected((String) null);
      } else {
        int available = 0;
        try {
          // A failing available() is treated as zero bytes, and the listener is still called.
          available = input.available();
        } catch (Exception ex) {
          // ignore
        }
        listener.onData(input, available);
      }
    }
  }
}
