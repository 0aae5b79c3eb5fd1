package app.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds and parses the HTTP headers used by the RTMPT tunnel.
 */
public final class HttpHeaders {

  /** Reads response headers until blank line; returns the content-length. */
  public static int readContentLength(InputStream input, byte[] line) throws IOException {
    // first line is the status line - skip it
    DataCodec.readLine(input, line);
    // The value accumulates across every matching line, so a repeated Content-Length header adds
    // its digits onto the first one.
    int contentLength = 0;
    for (;;) {
      int got = DataCodec.readLine(input, line);
      // A blank line (or end of stream) ends the header block; the remaining bytes are the body.
      if (got <= 0) {
        break;
      }
      // compare only a few chars to spot the "Content-Length" header
      if (line[0] == 'C' && line[8] == 'L' && line[9] == 'e') {
        // The index starts one past the name, skipping the colon; any non-digit such as a space is
        // passed over, so "Content-Length: 42" yields 42.
        for (int i = "Content-Length".length(); ++i < got;) {
          int c = line[i] - '0';
          if (c >= 0 && c <= 9) {
            contentLength = contentLength * 10 + c;
          }
        }
        // keep reading - we still need to find the end of the headers
      }
    }
    // Without a Content-Length header this returns 0.
    return contentLength;
  }

  /** Writes the request line and headers for the given command path. */
  public static void writeRequest(OutputStream output, String path, byte[] header, int bodyLength)
      throws IOException {
    output.write(RtmptCommands.REQ_START);
    output.write(' ');
    output.write(path.getBytes());
    output.write(' ');
    output.write(RtmptCommands.TUNNEL_NAME);
    output.write(RtmptCommands.CRLF);
    output.write(header);
    // The header block ends with "Content-Length: ", so the decimal length written here completes
    // that line.
    output.write(("" + bodyLength).getBytes());
    output.write(RtmptCommands.CRLF);
    // The second CRLF forms the blank line that ends the headers.
    output.write(RtmptCommands.CRLF);
  }

  /** Builds the reusable header block - everything up to the content-length value. */
  public static byte[] buildHeaders(String host, int port, String contentType, String userAgent,
      boolean useProxy) {
    StringBuffer buf = new StringBuffer(512);
    buf.append("Content-Type").append(": ").append(contentType).append("\r\n");
    buf.append("User-Agent").append(": ").append(userAgent).append("\r\n");
    buf.append("Host").append(": ").append(host).append(':').append(port).append("\r\n");
    buf.append("Cache-Control").append(": ").append("no-cache").append("\r\n");
    if (useProxy) {
      buf.append("Proxy-Connection: keep-alive").append("\r\n");
    } else {
      buf.append("Connection").append(": ").append("Keep-Alive").append("\r\n");
    }

    // The value is left off so one block can be reused per request and finished by writeRequest.
    buf.append("Content-Length").append(": ");
    return buf.toString().getBytes();
  }

  /**
   * Reads headers, returning {contentLength, connectionClose}. connectionClose is 1 when the
   * server asked to close the keep-alive connection.
   */
  public static int[] readHeaders(InputStream input, byte[] line) throws IOException {
    DataCodec.readLine(input, line);
    int contentLength = 0;
    int connectionClose = 0;
    for (;;) {
      int got = DataCodec.readLine(input, line);
      if (got <= 0) {
        break;
      }
      // Only indices 0, 8 and 9 are checked, so the line buffer must hold at least ten bytes even
      // for short header lines.
      if (line[0] == 'C' && line[8] == 'L' && line[9] == 'e') {
        // "Content-Length"
        for (int i = "Content-Length".length(); ++i < got;) {
          int c = line[i] - '0';
          if (c >= 0 && c <= 9) {
            contentLength = contentLength * 10 + c;
          }
        }
      } else if (line[0] == 'C' && line[9] == 'n') {
        // "Connection"
        int i = "Connection".length() + 1;
        // The value starts after "Connection:"; trimming drops the space and line ending before
        // the comparison.
        if ("close".equals(new String(line, i, got - i).trim())) {
          connectionClose = 1;
        }
      }
    }
    return new int[] { contentLength, connectionClose };
  }
}
