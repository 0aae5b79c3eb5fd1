package app.binary;

/**
 * A stream that carries the state its channel keeps for it.
 */
public interface StreamInfoHolder {

    StreamInfo getStreamInfo();

    void setStreamInfo(StreamInfo streamInfo);
}
