/*
 * Carries RTMP over HTTP POSTs. connect runs a handshake that obtains a session id, then builds a
 * PollTask, which start schedules at a fixed rate, so connect must come before start. Each write
 * on the RequestStream becomes its own "send" POST, and its reply is queued through
 * setPendingConnection; flush posts an "idle" once nextSendTime has passed. The poller and any
 * ResponseStream take replies from the same pending slot and queue, read the first octet as the
 * next poll delay, and hand the rest on. close only raises a flag; the next poll tick posts the
 * "close" command and clears the task.
 */
package app.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

// RTMP connection code over HTTP

/**
 * Implements the RTMPT transport: RTMP carried inside HTTP POST request and response bodies,
 * opened with a small handshake ("/fcs/ident", "/open", "/idle").
 */
public final class HttpTunnelConnection extends BaseConnection implements RtmpConnection {

  private final String host;
  private final int port;
  private final String scheme;
  private final SSLSocketFactory socketFactory;

  /**
   * Holds the oldest unread reply; the synchronized setPendingConnection and takePendingConnection
   * move replies between it and laterConnections so they are read in the order they were posted.
   */
  private volatile HttpURLConnection pendingConnection = null;
  // later replies wait here, in order, while an earlier one is still unread
  private final ArrayDeque<HttpURLConnection> laterConnections =
      new ArrayDeque<HttpURLConnection>();
  private RequestStream output = null;
  private ScheduledExecutorService executor = null;
  private ScheduledFuture<?> pollTask = null;
  private PollTask poller = null;
  private String sessionId = null;
  /**
   * Request counter placed in each send, idle and close command; post increments it after every
   * written body, and handshake resets it to zero after /open.
   */
  private int sequence = 0;
  /**
   * Milliseconds added to the time of each post to give nextSendTime; replaced by the delay
   * decoded from the first octet of each reply.
   */
  private int retryDelay = 100;
  private long nextSendTime = 0;

  // set by close(); the poller then sends the close command
  private volatile boolean closing = false;

  public HttpTunnelConnection(ScheduledExecutorService executor, Map<String, Object> params,
      String host, int port) {
    this(executor, params, null, host, port);
  }

  public HttpTunnelConnection(ScheduledExecutorService executor, Map<String, Object> params,
      SSLContext context, String host, int port) {
    // The TLS context decides the scheme names: rtmps and https with a context, rtmpt and http
    // without one.
    super(context == null ? "rtmpt" : "rtmps", params);
    this.scheme = context == null ? "http" : "https";
    this.host = host;
    this.port = port;
    this.executor = executor;
    // output stream that posts written data
    this.output = new RequestStream();
    // The factory is applied to this tunnel's own HTTPS connections only.
    this.socketFactory = context == null ? null : context.getSocketFactory();
  }

  private String readResponse(HttpURLConnection connection, byte[] header) throws IOException {
    return readResponse(connection, header, 2000L);
  }

  private String readResponse(HttpURLConnection connection, byte[] header, long delayMillis)
      throws IOException {
    // read full response
    int remaining = connection.getContentLength();
    InputStream response = wrapTunnelInput(connection.getInputStream());
    countBytesIn(remaining - 1);
    try {
      // poll every 20 ms until the whole body is available or the time runs out
      long polls = delayMillis / 20;
      while (polls > 0) {
        if (response.available() >= remaining) {
          // Replaces the caller's buffer when the body is larger, so the 4096-byte handshake
          // buffer is only a starting size.
          if (remaining > header.length) {
            header = new byte[remaining];
          }
          response.read(header, 0, remaining);
          return new String(header, 0, remaining).trim();
        }
        Sleeper.sleepQuietly(20);
        --polls;
      }
      throw new IOException("Connection timeout expired!");
    } finally {
      // The connection is disconnected whether the body was read or the wait timed out.
      connection.disconnect();
    }
  }

  private HttpURLConnection openUrl(String cmd) throws IOException {
    return post(cmd, EMPTY, 0, 1);
  }

  private HttpURLConnection post(String cmd, byte[] content, int offset, int length)
      throws IOException {
    // Allows four attempts (2000 / 500); each failed one disconnects and sleeps 500 ms, so a
    // failing host gives up after about two seconds.
    long trys = 2000L / 500L;
    while (trys > 0) {
      HttpURLConnection connection = (HttpURLConnection) new URL(scheme, getHost(), getPort(), cmd)
          .openConnection(getProxy());
      if (socketFactory != null && connection instanceof HttpsURLConnection) {
        ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
      }
      connection.setDoInput(true);
      connection.setDoOutput(true);
      try {
        // send request
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-fcs");
        connection.setRequestProperty("User-Agent", "Shockwave Flash");
        connection.setRequestProperty("Host", getHost() + ":" + getPort());
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setRequestProperty("Connection", "Keep-Alive");
        OutputStream output = wrapTunnelOutput(connection.getOutputStream());
        output.write(content, offset, length);
        output.flush();
        // update the next time a send operation can occur
        nextSendTime = NetUtil.nowMillis() + retryDelay;
        // The sequence advances only once the body is written, so failed attempts do not use up
        // numbers.
        ++sequence;
        // counts all but the first written octet
        if (length > 1) {
          countBytesOut(length - 1);
        }
        return connection;
      } catch (Exception ex) {
        connection.disconnect();
        Sleeper.sleepQuietly(500L);
        --trys;
      }
    }
    throw new IOException("Reconnection timeout is expired");
  }

  private HttpURLConnection sendData(byte[] content, int offset, int length) throws IOException {
    // The command carries the sequence value from before this post increments it.
    return post(RtmptCommands.buildCommand("send", sessionId, sequence), content,
        offset, length);
  }

  private HttpURLConnection openIdent(int gateway) throws IOException {
    return openUrl("/fcs/ident" + gateway);
  }

  private String handshake() throws IOException {
    // Starts with the delay for code 1 and puts nextSendTime that far ahead, so the first flush
    // waits at least that long before posting an idle.
    nextSendTime = NetUtil.nowMillis()
        + (retryDelay = RtmptCommands.delayFor(1));
    byte[] header = new byte[4096];
    try {
      // optional ident request before opening the session
      if (needsIdent()) {
        try {
          // The ident reply is read and dropped, and any failure here is ignored so the session
          // can still open.
          readResponse(openIdent(2), header);
        } catch (Exception ex) {
          // ignore
        }
      }
      // The trimmed /open reply body becomes the session id used by every later command.
      sessionId = readResponse(openSession(), header);
      sequence = 0;
      readResponse(openIdle(), header);
      return sessionId;
    } catch (Throwable t) {
      NetUtil.reportError(getHost(), getPort(), t);
      // On failure connect stops here and no poller is built.
      throw new IOException(t);
    }
  }

  private HttpURLConnection openSession() throws IOException {
    return openUrl("/open/1");
  }

  private HttpURLConnection openIdle() throws IOException {
    return openUrl(RtmptCommands.buildCommand("idle", sessionId, sequence));
  }

  private HttpURLConnection openClose() throws IOException {
    return openUrl(RtmptCommands.buildCommand("close", sessionId, sequence));
  }

  @Override
  public String getHost() {
    return host;
  }

  @Override
  public void connect(ConnectionListener listener) throws IOException {
    sessionId = handshake();
    poller = new PollTask(listener);
  }

  /**
   * If a reply is already pending, a new non-null one is appended to laterConnections; otherwise
   * it becomes the pending one. Passing null clears only the slot, not the queue.
   */
  public synchronized void setPendingConnection(HttpURLConnection pending) {
    if (pendingConnection != null && pending != null) {
      laterConnections.add(pending);
    } else {
      this.pendingConnection = pending;
    }
  }

  /**
   * Returns the current reply and promotes the oldest queued one; with A pending and B, C queued,
   * it returns A and leaves B pending with C queued.
   */
  private synchronized HttpURLConnection takePendingConnection() {
    HttpURLConnection pending = pendingConnection;
    pendingConnection = laterConnections.poll();
    return pending;
  }

  @Override
  public int getPort() {
    return port;
  }

  @Override
  public void start() {
    // Ciphers come from the params map and are installed before the first tick, since the poller
    // and RequestStream use them on every call.
    if (getParams().get("__use_encryption__") != null) {
      poller.setInputCipher((Rc4Cipher) getParams().get("__encryption_in__"));
      output.setOutputCipher((Rc4Cipher) getParams().get("__encryption_out__"));
    }
    // poller is set only by connect, so start must follow a successful connect.
    pollTask = executor.scheduleAtFixedRate(poller, 0, getPollInterval(), TimeUnit.MILLISECONDS);
  }

  @Override
  public InputStream getInputStream() throws IOException {
    // Each call returns a new stream that draws replies from the same pending slot as the poller,
    // so the two compete for replies.
    return new ResponseStream();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return output;
  }

  @Override
  public void close() {
    closing = true;
  }

  final class PollTask implements Runnable {
    private Rc4Cipher inboundCipher = null;
    private final ConnectionListener listener;

    public PollTask(ConnectionListener listener) {
      this.listener = listener;
      // Reports the connection as soon as the task is built, with a null address because the
      // tunnel exposes no socket.
      this.listener.onConnected((InetAddress) null);
    }

    public void setInputCipher(Rc4Cipher encipher) {
      this.inboundCipher = encipher;
    }

    @Override
    public void run() {
      // fetch pending connection (if any); it is taken in one step, so each reply is read by
      // exactly one tick.
      HttpURLConnection pending = takePendingConnection();
      try {
        // A missing reply, or one with no body, is reported as zero bytes, which still gives the
        // listener a tick.
        int pendingBytes = pending == null ? 0 : pending.getContentLength();
        if (pendingBytes <= 0) {
          listener.onData(null, 0);
        } else {
          InputStream pendingInput = wrapTunnelInput(pending.getInputStream());
          // The first body octet is decoded into the delay for the next send; with a one-octet
          // body nothing else follows, so the listener again gets zero bytes.
          retryDelay = RtmptCommands.delayFor(pendingInput.read());
          if (pendingBytes == 1) {
            listener.onData(null, 0);
          } else {
            // the first octet carried the poll delay, the rest is payload
            countBytesIn(pendingBytes - 1);
            // The limited stream holds the listener to the payload length, decrypted when a cipher
            // is set; a 101-octet reply yields 100 readable octets after the delay octet.
            listener.onData(
                new LimitedInputStream(inboundCipher == null ? pendingInput
                    : new TransformInputStream(pendingInput, inboundCipher), pendingBytes - 1),
                pendingBytes - 1);
          }
        }
        // Closing is checked after the reply is handed on, so the last reply is still delivered
        // before the close command is posted and the executor reference is dropped.
        if (closing) {
          if (pollTask != null) {
            pollTask.cancel(false);
          }
          openClose();
          pendingConnection = null;
          pollTask = null;
          executor = null;
        }
      } catch (Exception ex) {
        // Errors are printed and swallowed, so one failed tick does not end the fixed-rate
        // schedule.
        ex.printStackTrace();
      }
    }
  }

  final class ResponseStream extends InputStream {
    private InputStream stream = null;

    public ResponseStream() {
    }

    @Override
    public int available() throws IOException {
      int remaining;
      if (stream != null) {
        remaining = stream.available();
      } else {
        try {
          // With nothing pending, reply is null and the resulting exception is caught, so
          // available reports zero and stream stays unset for the next call.
          HttpURLConnection reply = takePendingConnection();
          remaining = reply.getContentLength() - 1;
          stream = wrapTunnelInput(reply.getInputStream());
          // The delay octet is consumed here, which is why the reported length is one less than
          // the body.
          retryDelay = RtmptCommands.delayFor(stream.read());
        } catch (Exception ex) {
          remaining = 0;
        }
      }
      return remaining;
    }

    @Override
    public int read() throws IOException {
      return stream.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
      // Counts the requested length, not the number of octets actually read.
      countBytesIn(length);
      return stream.read(buffer, offset, length);
    }
  }

  final class RequestStream extends OutputStream {
    private Rc4Cipher outboundCipher = null;

    public RequestStream() {
    }

    public void setOutputCipher(Rc4Cipher encipher) {
      this.outboundCipher = encipher;
    }

    @Override
    public void flush() throws IOException {
      // send an idle poll once the next send time has passed
      long delay = NetUtil.nowMillis() - nextSendTime;
      // Posts an idle only once nextSendTime has passed, and while a reply is still pending only
      // if at least 100 ms have passed; 50 ms past with a pending reply posts nothing, 150 ms past
      // posts one.
      if (delay >= 0 && (pendingConnection == null || delay >= 100L)) {
        setPendingConnection(openIdle());
      }
    }

    @Override
    public void write(int value) throws IOException {
      write(new byte[] { (byte) value }, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
      // Encrypts in place, so the caller's buffer holds ciphertext after the call.
      if (outboundCipher != null) {
        outboundCipher.crypt(buffer, offset, buffer, offset, length);
      }
      // Each write is its own POST, and its reply is queued behind any pending one.
      setPendingConnection(sendData(buffer, offset, length));
    }
  }

}
