package com.quanoria.uv.client.rtmp;

import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.client.ICamera;
import com.quanoria.uv.client.IMicrophone;

import java.util.Map;

/**
 * A {@link INetStream} encapsulates a stream of audio, video and data
 * messages sent over a NetConnection.
 * <p>The {@link NetConnection} and {@link INetStream} APIs are very similar,
 * but whereas {@link NetConnection} represents a bidirectional communication
 * channel, a {@link INetStream} is conceptually "nested" inside the
 * underlying {@link NetConnection}.
 */
public interface INetStream {

    /** Events. */

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_STOP =
        "NetStream.Play.Stop";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_START =
        "NetStream.Play.Start";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_FAILED =
        "NetStream.Play.Failed";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_NO_SUPPORTED_TRACK_FOUND =
        "NetStream.Play.NoSupportedTrackFound";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String SEEK_NOTIFY =
        "NetStream.Seek.Notify";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String SEEK_FAILED =
        "NetStream.Seek.Failed";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String DATA_START =
        "NetStream.Data.Start";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PUBLISH_START =
        "NetStream.Publish.Start";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PUBLISH_BADNAME =
        "NetStream.Publish.BadName";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String RECORD_START =
        "NetStream.Record.Start";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String RECORD_NOACCESS =
        "NetStream.Record.NoAccess";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String RECORD_STOP =
        "NetStream.Record.Stop";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String RECORD_FAILED =
        "NetStream.Record.Failed";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PAUSE_NOTIFY =
        "NetStream.Pause.Notify";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String UNPAUSE_NOTIFY =
        "NetStream.Unpause.Notify";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String INVALID_ARGUMENT =
        "NetStream.InvalidArg";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String FAILED =
        "NetStream.Failed";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_FILE_STRUCTURE_INVALID =
        "NetStream.Play.FileStructureInvalid";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_INSUFFICIENT_BW =
        "NetStream.Play.InsufficientBW";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_RESET =
        "NetStream.Play.Reset";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_COMPLETE =
        "NetStream.Play.Complete";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_SWITCH =
        "NetStream.Play.Switch";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_PUBLISH_NOTIFY =
        "NetStream.Play.PublishNotify";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_UNPUBLISH_NOTIFY =
        "NetStream.Play.UnpublishNotify";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_MEDIA_DATA_TIMEOUT =
        "NetStream.Play.MediaDataTimeout";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String PLAY_STREAM_NOT_FOUND =
        "NetStream.Play.StreamNotFound";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String UNPUBLISH_SUCCESS =
        "NetStream.Unpublish.Success";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String CLEAR_SUCCESS =
        "NetStream.Clear.Success";

    /**
     * NetStatusEvent constant that defines the value of the {@code code}
     * property of the event object for a {@code netStatus} event.
     */
    public static final String CLEAR_FAILED =
        "NetStream.Clear.Failed";

    /** Predefined values for the {@code NetStream#publish()} method. */

    /**
     * Publishes a live stream.
     */
    public static final String LIVE = "live";

    /**
     * Publishes the stream and records the data to a new file.
     */
    public static final String RECORD = "record";

    /**
     * Sets the publish value for {@link INetStream#publish(String,String)}
     * to append.
     */
    public static final String APPEND = "append";

    /**
     * Produces an {@link Object} that holds information about a stream
     * from which video/audio/data is being received.
     */
    public static final class Info {

        /**
         * The totals are set once in the constructor and never change afterwards.
         */
        public final long audioDuration;
        public final long audioFrames;
        /**
         * This is a byte count, unlike the duration and frame counts.
         */
        public final long audioSize;           // in bytes
        public final long videoDuration;
        public final long videoFrames;
        /**
         * This is a byte count, unlike the duration and frame counts.
         */
        public final long videoSize;           // in bytes

        /**
         * An all-zero instance stands for a stream with no statistics yet.
         */
        public Info() {
            this(0, 0, 0, 0, 0, 0);
        }

        /**
         * The arguments come in the order audio duration, frames, size, then video duration,
         * frames, size. Swapping any of them silently mixes up the fields.
         */
        public Info(
            final long audioDuration,
            final long audioFrames,
            final long audioSize,
            final long videoDuration,
            final long videoFrames,
            final long videoSize) {
            this.audioDuration = audioDuration;
            this.audioFrames = audioFrames;
            this.audioSize = audioSize;
            this.videoDuration = videoDuration;
            this.videoFrames = videoFrames;
            this.videoSize = videoSize;
        }

        @Override
        public String toString() {
            // The output looks like "INetStream.Info [audio (duration/frames/size): 10/5/200,
            // video (duration/frames/size): 10/3/900]".
            return "INetStream.Info [" +
                "audio (duration/frames/size): " +
                    this.audioDuration + '/' +
                    this.audioFrames + '/' +
                    this.audioSize + ", " +
                "video (duration/frames/size): " +
                    this.videoDuration + '/' +
                    this.videoFrames + '/' +
                    this.videoSize +
                ']';
        }

    }

    /**
     * {@link INetStream} event listener.
     */
    static interface IListener {

        /**
         * Handle {@code netStatus} event.
         *
         * @param stream
         *            stream that generated the event
         * @param info
         *            {@code netStatus} event object property
         */
        public abstract void onNetStatus(
            INetStream stream,
            Map<String, Object> info);

        /**
         * Handle {@code asyncError} event.
         *
         * @param stream
         *            stream that generated the event
         * @param type
         *            type of the {@code asyncError} event
         * @param cause
         *            cause of an error
         */
        public abstract void onAsyncError(
            INetStream stream,
            String type,
            Exception cause);

        /**
         * Handle {@code ioError} event.
         *
         * @param stream
         *            stream that generated the event
         * @param text
         *            text of the {@code ioError} event
         */
        public abstract void onIOError(
            INetStream stream,
            String text);

        /**
         * Handle {@code metaData} event.
         *
         * @param stream
         *            stream that generated the event
         * @param info
         *            {@code metaData} event object property
         */
        public abstract void onMetaData(
            INetStream stream,
            Map<String, Object> info);

        /**
         * Handle {@code cuePoint} event.
         *
         * @param stream
         *            stream that generated the event
         * @param info
         *            {@code cuePoint} event object property
         */
        public abstract void onCuePoint(
            INetStream stream,
            Map<String, Object> info);

        /**
         * Handle {@code playStatus} event.
         *
         * @param stream
         *            stream that generated the event
         * @param info
         *            {@code playStatus} event object property
         */
        public abstract void onPlayStatus(
            INetStream stream,
            Map<String, Object> info);

    }

    /**
     * This adapter implements every stream callback as a no-op. Subclasses override only the
     * events they need.
     */
    class ListenerAdapter implements IListener {

        /**
         * netStatus events are ignored by default.
         */
        @Override
        public void onNetStatus(
            final INetStream stream,
            final Map<String, Object> info) {}

        /**
         * Asynchronous errors are ignored by default.
         */
        @Override
        public void onAsyncError(
            final INetStream stream,
            final String type,
            final Exception cause) {}

        /**
         * I/O errors are ignored by default.
         */
        @Override
        public void onIOError(
            final INetStream stream,
            final String text) {}

        /**
         * Metadata is ignored by default.
         */
        @Override
        public void onMetaData(
            final INetStream stream,
            final Map<String, Object> info) {}

        /**
         * Cue points are ignored by default.
         */
        @Override
        public void onCuePoint(
            final INetStream stream,
            final Map<String, Object> info) {}

        /**
         * Play status events are ignored by default.
         */
        @Override
        public void onPlayStatus(
            final INetStream stream,
            final Map<String, Object> info) {}

    }

    /**
     * Stops playing all data on the stream, sets the time property to 0, and
     * makes the stream available for publishing.
     */
    public abstract void close();

    /**
     * Returns the client object associated with the NetStream object.
     *
     * @return client object
     */
    public abstract Object client();

    /**
     * Sets the client object associated with the NetStream object.
     *
     * @param client to set
     */
    public abstract void client(Object client);

    /**
     * Indicates the number of seconds of data currently in the buffer.
     * For a live stream, the buffer always is empty. For playback of a
     * recorded stream, a certain amount of data needs to be in the buffer
     * before playback begins. The {@code bufferLength} value is 0 if no data
     * is in the buffer or if the stream is paused. It can take on fractional
     * values. Use the {@code bufferTime} property to set the buffer size.
     *
     * @return buffer length
     */
    public abstract double bufferLength();

    /**
     * Returns the size of buffer.
     *
     * @return the size of buffer in bytes
     */
    public abstract int bufferSize();

    /**
     * Specifies how long to buffer messages before starting to display the
     * stream.
     *
     * @return buffer time
     */
    public abstract double bufferTime();

    /**
     * Specifies how long to buffer messages before starting to display the
     * stream.
     *
     * @param bufferTime
     *            time to set
     */
    public abstract void bufferTime(double bufferTime);

    /**
     * Indicates the number of bytes that have been loaded into the player.
     * For a local FLV file, the number of bytes loaded can be compared to the
     * value of {@code bytesTotal} to estimate the remaining loading time.
     *
     * @return bytes loaded
     */
    public abstract long bytesLoaded();

    /**
     * Indicates the total size in bytes of the file being downloaded. The
     * value returned for {@code bytesTotal} is the value specified by the FLV
     * file's metadata, or {@code 0} if the metadata does not specify the file
     * size.
     *
     * @return bytes total
     */
    public abstract long bytesTotal();

    /**
     * Clears the stream buffer.
     *
     * @return {@code 0} - there is no data, {@code 1} - there was data
     */
    public abstract int clearBuffer();

    /**
     * Indicates the current frames per second while the stream is playing.
     *
     * @return frames per second
     */
    public abstract double currentFPS();

    /**
     * Attaches a video stream to this {@link INetStream} object, and specifies
     * the time between key frames to send in a recorded video.
     * <tt>camera</tt> can be {@code null}.
     *
     * @param camera
     *            camera to use
     * @param snapshotMilliseconds
     *            number of milliseconds between key frames
     */
    public abstract void attachCamera(ICamera camera, int snapshotMilliseconds);

    /**
     * Attaches an audio source object to the stream, such as from a microphone.
     *
     * @param microphone
     *            microphone object
     */
    public abstract void attachAudio(IMicrophone microphone);

    /**
     * Returns the attached camera.
     *
     * @return camera
     */
    public abstract ICamera getCamera();

    /**
     * Get a reference to the {@code NetStream} object's associated
     * Microphone object.
     *
     * @return microphone
     */
    public abstract IMicrophone getMicrophone();

    /**
     * Get a reference to the {@code IVideo} object associated with this
     * stream.
     *
     * @return video
     */
    public abstract IVideo getVideo();

    /**
     * Returns an object that contains statistics.
     *
     * @return statistics
     */
    public abstract Info getInfo();

    /**
     * The value of {@code liveDelay} is the length of the current stream buffer
     * in seconds. This delay is essentially the lag time that can occur between
     * a live stream and its real-time playback. If the network
     * connection slows down, the buffer might empty, in which case
     * {@code liveDelay} would read as 0.
     *
     * @return the length of the stream buffer in seconds
     */
    public abstract double liveDelay();

    /**
     * Gets the object encoding (AMF version) for this {@link INetStream} object.
     * <p>ActionScript 3.0 introduced a new framework for object encoding.
     * When you use the ActionScript 3.0 encoding, you can take advantage of
     * several new features, including features that allow data to be encoded
     * more efficiently, and features that enable you to serialize ActionScript
     * classes and share them between ActionScript and Java running in <i>Flash
     * Media Server</i>.
     *
     * @return object encoding
     */
    public abstract ObjectEncoding objectEncoding();

    /**
     * Pauses playback of a video stream. When the stream is paused, it continues
     * to load data in the background.
     */
    public abstract void pause();

    /**
     * Resumes playback of a paused video stream.
     */
    public abstract void resume();

    /**
     * Specifies whether the incoming audio should be received.
     *
     * @param flag
     *            if {@code true}, receives the audio stream.
     */
    public abstract void receiveAudio(boolean flag);

    /**
     * Specifies whether the incoming video should be displayed on this stream.
     *
     * @param flag
     *            if {@code true}, NetStream displays the video stream.
     */
    public abstract void receiveVideo(boolean flag);

    /**
     * Plays a stream.
     *
     * @param video
     *            video to play into
     * @param arguments
     *            to use for {@code start}, {@code len},
     *            {@code reset}, {@code seek}
     * @return play result
     */
    public abstract boolean play(IVideo video, Object... arguments);

    /**
     * Moves the playhead to the nearest keyframe when viewing a VOD stream.
     *
     * @param offset how far to seek, in seconds
     */
    public abstract void seek(double offset);

    /**
     * Starts publishing a stream.
     *
     * @param name
     *            stream name
     * @param option
     *            stream option, either {@link #APPEND}, {@link #LIVE} or
     *            {@link #RECORD}
     * @return {@code true} if stream started publishing, {@code false} if
     *            stream is being published
     */
    public abstract boolean publish(String name, String option);

    /**
     * Sends a command or method on <i>Flash Media Server</i> or on an
     * application server running <i>Flash Remoting</i>.
     *
     * @param command
     *            command
     * @param arguments
     *            arguments
     */
    public abstract void send(String command, Object... arguments);

    /**
     * Toggles playback between the pause and unpause modes. The first call
     * toggles play to pause, and the next call unpauses it.
     */
    public abstract void togglePause();

    /**
     * Returns the current time of the current video or recorded stream in
     * seconds. For a live stream, returns the number of seconds the stream has
     * been playing.
     *
     * @return time (seconds)
     */
    public abstract double time();

    /**
     * Adds an event listener.
     *
     * @param listener
     *            listener to add
     */
    public abstract void addEventListener(IListener listener);

    /**
     * Removes the specified listener.
     *
     * @param listener
     *            listener to remove
     */
    public abstract void removeEventListener(IListener listener);

}
