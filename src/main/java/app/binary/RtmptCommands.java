package app.binary;

/**
 * Pieces of the RTMPT (RTMP over HTTP) requests: POST /open/1, /idle|send|close/<session>/<seq>.
 */
public final class RtmptCommands {

    public static final byte[] REQ_START = "POST".getBytes();

    public static final byte[] TUNNEL_NAME = "HTTP/1.1".getBytes();

    public static final byte[] CRLF = DataCodec.CRLF;

    private RtmptCommands() {
    }

    public static String buildCommand(final String command, final String sessionId, final int sequence) {
        return "/" + command + "/" + sessionId + "/" + sequence;
    }

    public static String buildPath(final String command, final String sessionId, final int sequence) {
        return buildCommand(command, sessionId, sequence);
    }

    /**
     * Milliseconds to wait before the next request for the delay byte that starts each server
     * reply: 1 (data flowing) gives 10 ms, each step up 10 ms more.
     */
    public static int toPollInterval(final int code) {
        return Math.max(1, code) * 10;
    }

    public static int delayFor(final int code) {
        return toPollInterval(code);
    }
}
