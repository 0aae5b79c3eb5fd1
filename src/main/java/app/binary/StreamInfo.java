/*
 * Mutable per-stream record that ties a stream id and channel number to its INetStream, status
 * listener and the IVideo that receives its media. The push methods hand audio, video or FLV data
 * to that video and mark the stream active by setting timestamp and zeroing idleCount.
 */
package app.binary;

import com.quanoria.uv.client.rtmp.INetStream;
import com.quanoria.uv.client.rtmp.IVideo;
import com.quanoria.uv.client.rtmp.video.EmptyVideo;
import com.quanoria.uv.stream.MediaData;

import java.util.HashMap;
import java.util.Map;

/** Per-stream state */
public final class StreamInfo
{
    public final int                    streamId;
    public final int                    channel;
    public final INetStream             stream;
    public final Channel.NetStatusListener listener;

    /**
     * Starts with audio off and video on.
     */
    public boolean                      audioEnabled    = false;
    public boolean                      videoEnabled    = true;
    /**
     * The shared EmptyVideo unless the second constructor supplies one; that argument replaces it,
     * so passing null leaves video null.
     */
    public IVideo                       video           = EMPTY_VIDEO;
    /**
     * Creation time until the first push replaces it with the media timestamp.
     */
    public long                         timestamp       = NetUtil.nowMillis();
    public int                          idleCount       = 0;
    public Map<String, Object>          properties      = new HashMap<String, Object>();

    private static final IVideo EMPTY_VIDEO = new EmptyVideo();

    public StreamInfo(int streamId, int channel, INetStream stream, Channel.NetStatusListener listener)
    {
        this(streamId, channel, stream, listener, EMPTY_VIDEO);
    }

    public StreamInfo(int streamId, int channel, INetStream stream, Channel.NetStatusListener listener, IVideo video)
    {
        this.streamId = streamId;
        this.channel = channel;
        this.stream = stream;
        this.listener = listener;
        this.video = video;
    }

    public int getBufferLength()
    {
        // Truncates to a whole number and applies a floor of 100: a bufferTime of 0.5 gives 100,
        // and 2500.7 gives 2500.
        final int val = (int)stream.bufferTime();
        return val < 100 ? 100 : val;
    }

    public void pushAudio(long ts, MediaData data)
    {
        this.idleCount = 0;
        this.timestamp = ts;
        video.onAudioData(data);
    }

    public void pushVideo(long ts, MediaData data)
    {
        this.idleCount = 0;
        this.timestamp = ts;
        video.onVideoData(data);

    }

    public void pushFlv(long ts, MediaData data)
    {
        this.idleCount = 0;
        this.timestamp = ts;
        video.onFlvData(data);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Identity equality; hashCode uses the stream's hash, which stays consistent because equal
        // objects are always the same object.
        return this == obj;
    }

    @Override
    public int hashCode()
    {
        return stream.hashCode();
    }

    @Override
    public String toString()
    {
        return "NetStreamInfo [" + streamId + "," + channel + "," + audioEnabled + "]";
    }
}
