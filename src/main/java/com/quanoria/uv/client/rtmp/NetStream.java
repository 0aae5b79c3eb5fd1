/*
 * Binds one stream to the channel of a NetConnection. While playing, the stream's media goes into
 * an IVideo. While publishing, camera and microphone frames go to the channel as the devices
 * deliver them. The channel reports stream events to StreamListener, which passes metadata and cue
 * points to the video as well as to this stream's listeners. audioSent and videoSent tally what
 * was written, and getInfo reports those tallies. Time, buffer length, bytes and live delay come
 * from the video and are 0 while no video is set.
 */
package com.quanoria.uv.client.rtmp;

import app.binary.AbstractNetStream;
import app.binary.Channel;

import com.quanoria.uv.client.ICamera;
import com.quanoria.uv.client.IMicrophone;
import com.quanoria.uv.stream.MediaData;

import java.util.Map;

/**
 * A stream of a {@link NetConnection}: plays into an {@link IVideo}, or publishes a camera and a
 * microphone. It asks the server for its stream at once; play and publish wait for the answer.
 */
public final class NetStream extends AbstractNetStream {

    private final Channel channel;
    private IVideo video = null;
    private ICamera camera = null;
    private IMicrophone microphone = null;
    /**
     * Every camera and microphone frame passes through track before it is written, so these
     * tallies count each frame sent from a listener.
     */
    private final MediaDataTracker audioSent = new MediaDataTracker();
    private final MediaDataTracker videoSent = new MediaDataTracker();
    private boolean paused = false;

    private final ICamera.IListener cameraListener = new ICamera.IListener() {
        @Override
        public void onVideoData(final MediaData data) {
            channel.writeVideo(NetStream.this, videoSent.track(data));
        }

        @Override
        public void onFlvData(final MediaData data) {
            // Bypasses videoSent, so getInfo leaves FLV aggregates out.
            channel.writeFlvData(NetStream.this, data);
        }
    };

    private final IMicrophone.IListener microphoneListener = new IMicrophone.IListener() {
        @Override
        public void onAudioData(final MediaData data) {
            channel.writeAudio(NetStream.this, audioSent.track(data));
        }
    };

    public NetStream(final INetConnection connection) {
        // Needs a NetConnection whose sharedObjectChannel is already set by connect; any other
        // connection type fails the cast.
        this.channel = ((NetConnection) connection).sharedObjectChannel;
        channel.attachStreamListener(connection, this, new StreamListener());
    }

    @Override
    public boolean play(final IVideo video, final Object... arguments) {
        // Stored before the channel call, so events and figures use this video even if playVideo
        // returns false.
        this.video = video;
        return channel.playVideo(this, video, arguments);
    }

    @Override
    public boolean publish(final String name, final String option) {
        return channel.publishStream(this, name, option);
    }

    @Override
    public void attachCamera(final ICamera camera, final int snapshotMilliseconds) {
        // The old camera is detached first, so a replaced camera stops feeding this stream.
        // Attaching the same camera again removes its listener and adds it back once.
        if (this.camera != null) {
            this.camera.removeListener(cameraListener);
        }
        this.camera = camera;
        if (camera != null) {
            camera.addListener(cameraListener);
        }
    }

    @Override
    public void attachAudio(final IMicrophone microphone) {
        if (this.microphone != null) {
            this.microphone.removeListener(microphoneListener);
        }
        this.microphone = microphone;
        if (microphone != null) {
            microphone.addListener(microphoneListener);
        }
    }

    @Override
    public ICamera getCamera() {
        return camera;
    }

    @Override
    public IMicrophone getMicrophone() {
        return microphone;
    }

    @Override
    public IVideo getVideo() {
        return video;
    }

    @Override
    public void close() {
        // Camera and microphone frames are stopped before the channel closes the stream.
        attachCamera(null, -1);
        attachAudio(null);
        channel.closeStream(this);
        super.close();
    }

    @Override
    public double bufferLength() {
        return video == null ? 0 : video.bufferLength();
    }

    @Override
    public int bufferSize() {
        return channel.getBufferSize(this);
    }

    @Override
    public long bytesLoaded() {
        return video == null ? 0 : video.bytesLoaded();
    }

    @Override
    public long bytesTotal() {
        return video == null ? 0 : video.bytesTotal();
    }

    @Override
    public int clearBuffer() {
        return channel.clearBuffer(this);
    }

    @Override
    public double currentFPS() {
        // Uses the channel's figure only while no video is set.
        return video == null ? channel.getFps(this) : video.fps();
    }

    /** What was published. */
    @Override
    public Info getInfo() {
        // Timestamp, count and total size, first for audio and then for video.
        return new Info(audioSent.timestamp, audioSent.count, audioSent.totalSize, videoSent.timestamp, videoSent.count, videoSent.totalSize);
    }

    @Override
    public double liveDelay() {
        return video == null ? 0 : video.liveDelay();
    }

    @Override
    public void pause() {
        // The flag only steers togglePause. pause and resume go to the channel whether or not the
        // state changes.
        paused = true;
        channel.pauseStream(this);
    }

    @Override
    public void resume() {
        paused = false;
        channel.resumeStream(this);
    }

    @Override
    public void togglePause() {
        if (paused) {
            resume();
        } else {
            pause();
        }
    }

    @Override
    public void receiveAudio(final boolean flag) {
        channel.setReceiveAudio(this, flag);
    }

    @Override
    public void receiveVideo(final boolean flag) {
        channel.receiveVideo(this, flag);
    }

    /** Offset in seconds. */
    @Override
    public void seek(final double offset) {
        // Converts seconds to milliseconds, for example 2.5 becomes 2500.0.
        channel.seekTo(this, offset * 1000);
    }

    @Override
    public void send(final String command, final Object... arguments) {
        channel.invokeStreamMethod(this, command, arguments);
    }

    @Override
    public double time() {
        return video == null ? 0 : video.time();
    }

    /**
     * The channel's stream events.
     */
    final class StreamListener extends Channel.NetStreamAdapter {
        @Override
        public void onNetStatus(final Map<String, Object> info) {
            dispatchNetStatus(info);
        }

        @Override
        public void onMetaData(final Map<String, Object> metaData) {
            // The video gets the event only if play has set one; listeners get it either way.
            if (video != null) {
                video.onMetaData(metaData);
            }
            dispatchMetaData(metaData);
        }

        @Override
        public void onCuePoint(final Map<String, Object> cuePoint) {
            if (video != null) {
                video.onCuePoint(cuePoint);
            }
            dispatchCuePoint(cuePoint);
        }

        @Override
        public void onPlayStatus(final Map<String, Object> playStatus) {
            dispatchPlayStatus(playStatus);
        }

        @Override
        public void onIOError(final String message) {
            dispatchIOError(message);
        }
    }
}
