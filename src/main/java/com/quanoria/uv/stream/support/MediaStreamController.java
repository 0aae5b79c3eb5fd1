/*
 * Paces playback of an IMediaStream so frames reach listeners at their media time plus a delay.
 * play schedules a task every 50 ms that keeps calling retrieve while the current PlaybackListener
 * is under maxTimestamp and less than bufferTime ahead, and each audio or video frame is then
 * scheduled on the same executor for its own send time. Each new stream gets a new
 * PlaybackListener holding the previous one, so the next stream's first frames continue the
 * timeline. release cancels the task, shuts down a scheduler it created itself and fires stop and
 * release events.
 */
package com.quanoria.uv.stream.support;

import com.quanoria.uv.stream.IMediaStream;
import com.quanoria.uv.stream.MediaData;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A simple IMediaStream controller.
 */
public final class MediaStreamController extends AbstractMediaStreamController
{
    /**
     * Atomic holders let setters run on other threads while scheduled tasks read the values.
     */
    private AtomicLong maxTimestamp = new AtomicLong(0);
    private AtomicInteger bufferTime = new AtomicInteger(500);
    private AtomicInteger audioDelay = new AtomicInteger(0);
    private AtomicInteger videoDelay = new AtomicInteger(0);
    private AtomicInteger timeout = new AtomicInteger(5000);
    /**
     * rtime given to the first audio and video frame of every stream after the first.
     */
    private AtomicInteger firstFrameRtime = new AtomicInteger(100);

    private ScheduledExecutorService scheduler = null;
    /**
     * True only when setScheduler created the executor itself, so release never shuts down a
     * caller-supplied scheduler.
     */
    private boolean ownsScheduler = false;
    /**
     * Wall time of the first play call; 0 means not started, and elapsedTime then reports 0.
     */
    private long startTime = 0;
    private ScheduledFuture<?> scheduledTask = null;

    private IMediaStream stream = null;
    private PlaybackListener listener = null;

    /**
     * Constructs a new MediaStreamController with default properties.
     */
    public MediaStreamController()
    {
        // Defaults: 500 ms buffer, 1000 ms audio and video delay.
        this(500, 1000, 1000);
    }

    public MediaStreamController(final int bufferTime, final int audioDelay, final int videoDelay)
    {
        this(bufferTime, audioDelay, videoDelay, null);
    }

    /**
     * Constructs a new MediaStreamController.
     * 
     * @param bufferTime
     *            buffer time (ms) - the amount of media data transmitted ahead
     *            of playback time
     * @param audioDelay
     *            audio scheduling delay
     * @param videoDelay
     *            video scheduling delay
     * @param scheduler
     *            optional, custom scheduler
     */
    public MediaStreamController(final int bufferTime, final int audioDelay, final int videoDelay,
            final ScheduledExecutorService scheduler)
    {
        super();

        this.bufferTime.set(bufferTime);
        this.setAudioDelay(audioDelay);
        this.setVideoDelay(videoDelay);
        this.setScheduler(scheduler);
    }

    private final long elapsedTime()
    {
        // Milliseconds since the first play, passed with start, stop, release and frame events.
        return ((this.startTime > 0) ? (System.currentTimeMillis() - this.startTime) : 0);
    }

    private final boolean isWithinBuffer(final PlaybackListener listener, final long maxTimestamp, final long bufferTime,
            final long currentTime)
    {
        // Reading continues only while both per-kind timestamps are at or below maxTimestamp and
        // the next send is less than bufferTime ahead; e.g. 400 ms ahead with buffer 500
        // continues, 600 ms stops.
        return ((listener.getAudioTimestamp() <= maxTimestamp) && (listener.getVideoTimestamp() <= maxTimestamp) && ((listener
                .getNextScheduleTime() - currentTime) < bufferTime));
    }

    private void cancelTask()
    {
        if (this.scheduledTask != null) {
            // cancel(false) lets a run already in progress finish.
            this.scheduledTask.cancel(false);
        }

        this.scheduledTask = null;
    }

    /**
     * Starts playing a media stream until the specified timestamp is reached.
     * 
     * @param stream
     *            reference to stream
     * @param maxTimestamp
     *            until maximum timestamp is reached; negative means no limit
     */
    @Override
    public void play(final IMediaStream stream, final long maxTimestamp)
    {
        if (this.startTime == 0) {
            // Set only once, so elapsed times keep counting across later streams.
            this.startTime = System.currentTimeMillis(); // set global start time
        }

        // Negative limits become Long.MAX_VALUE, so the timestamp check never stops reading.
        this.maxTimestamp.set((maxTimestamp < 0) ? Long.MAX_VALUE : maxTimestamp); // set max. timestamp

        if (stream != null) {
            if (this.stream == null) {
                // The very first stream also triggers a start event with a null stream.
                fireOnStart(elapsedTime(), null);
            }

            if (this.stream != stream) {
                this.cancelTask();

                this.stream = stream;

                // The old listener is handed to the new one so the new stream's first frames can
                // align with where the old one left off.
                this.listener = new PlaybackListener(this.listener);

                fireOnStart(elapsedTime(), stream);
            }

            // Cancelled again so repeated play calls on the same stream, e.g. to raise
            // maxTimestamp, keep only one polling task.
            this.cancelTask();
            this.scheduledTask = this.scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run()
                {
                    // One wall time per run, so every retrieve in this batch is checked against
                    // the same moment.
                    final long currentTime = System.currentTimeMillis();
                    do {
                        ;
                    } while (isWithinBuffer(MediaStreamController.this.listener, MediaStreamController.this.maxTimestamp.get(),
                            MediaStreamController.this.bufferTime.get(), currentTime) && stream.retrieve(listener));

                    // if end of stream reached
                    if (listener.isFinished()) {
                        // Polling stops only once isFinished holds.
                        MediaStreamController.this.cancelTask();

                        fireOnStop(elapsedTime(), stream);
                    }
                }
            }, 0, 50, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void release()
    {
        this.cancelTask();

        if (this.ownsScheduler && (this.scheduler != null)) {
            this.scheduler.shutdown();
        }

        // Stop is fired with a null stream before the release event.
        fireOnStop(elapsedTime(), null);
        fireOnRelease(elapsedTime());

        super.release();
    }

    public void setAudioDelay(final int audioDelay)
    {
        this.audioDelay.set(audioDelay);
    }

    public void setFirstMediaFrameRtime(final int firstFrameRtime)
    {
        this.firstFrameRtime.set(firstFrameRtime);
    }

    public void setScheduler(final ScheduledExecutorService scheduler)
    {
        // A null argument creates a single-thread executor owned by this controller.
        this.scheduler = (scheduler != null) ? scheduler : Executors.newSingleThreadScheduledExecutor();
        this.ownsScheduler = (scheduler == null);
    }

    public void setTimeout(final int timeout)
    {
        this.timeout.set(timeout);
    }

    public void setVideoDelay(final int videoDelay)
    {
        this.videoDelay.set(videoDelay);
    }

    /**
     * Playback listener.
     */
    class PlaybackListener extends IMediaStream.ListenerAdapter implements IMediaStream.IListener
    {
        private long audioStartTime = 0;
        /**
         * Media time of the latest audio frame within this stream, built by summing rtimes from 0.
         */
        private long audioTimestamp = 0;
        private long videoStartTime = 0;
        private long videoTimestamp = 0;
        /**
         * Due time of the most recently scheduled frame less its delay; isWithinBuffer compares it
         * with bufferTime.
         */
        private long nextScheduleTime = 0;
        private ScheduledFuture<?> pendingTask = null;
        private boolean ended = false;
        private Exception error = null;
        private long timeoutTime = 0;

        /**
         * Listener of the prior stream, or null for the first; only its final audio and video
         * timestamps are read.
         */
        private final PlaybackListener previous;

        public PlaybackListener(final PlaybackListener previous)
        {
            super();

            this.previous = previous;
        }

        public final long getAudioTimestamp()
        {
            return this.audioTimestamp;
        }

        public final long getVideoTimestamp()
        {
            return this.videoTimestamp;
        }

        public final long getNextScheduleTime()
        {
            return this.nextScheduleTime;
        }

        public boolean isFinished()
        {
            // Finished once the end was signalled and the most recently scheduled frame task is
            // absent or done.
            return (this.ended && ((this.pendingTask == null) || this.pendingTask.isDone()));
        }

        @Override
        public void onAudioData(final MediaData data)
        {
            final long currentTime = System.currentTimeMillis();

            final int audioDelay = MediaStreamController.this.audioDelay.get();

            if (this.audioStartTime == 0) { // is first audio data?
                this.audioStartTime = currentTime; // set stream start time ...

                // The timestamp stays 0 for the first frame even when rtime is rewritten below;
                // the rewritten rtime only travels with the frame.
                this.audioTimestamp = 0; // ... and set audio stream timestamp accordingly

                // calculate rtime ...
                if (this.previous != null) {
                    data.rtime = MediaStreamController.this.firstFrameRtime.get();

                    // E.g. previous video at 5000 and audio at 4800 with firstFrameRtime 100 give
                    // rtime 300.
                    if (this.previous.videoTimestamp > this.previous.audioTimestamp) {
                        // let audio catch up with the previous stream's video
                        data.rtime += (this.previous.videoTimestamp - this.previous.audioTimestamp);
                    }
                }
            }
            else {
                // accumulate audio frame rtimes
                this.audioTimestamp += data.rtime;
            }

            // The frame's timestamp is replaced by its media time within this stream.
            data.timestamp = this.audioTimestamp;

            // Send time is stream start plus media time plus delay, minus now and 1 ms, never
            // negative; e.g. start 10000, media 2000, delay 1000, now 12500 gives 499.
            final long delay = Math.max(audioDelay + this.audioStartTime + this.audioTimestamp - currentTime - 1, 0);

            this.pendingTask = MediaStreamController.this.scheduler.schedule(new Runnable() {
                @Override
                public void run()
                {
                    fireOnAudioData(elapsedTime(), data);
                }
            }, delay, TimeUnit.MILLISECONDS);

            // Due time minus the configured delay; the previous example stores 12500 + 499 - 1000
            // = 11999.
            this.nextScheduleTime = currentTime + ((int) delay - audioDelay);
        }

        @Override
        public void onEnd(final long duration)
        {
            // Only records the end; isFinished also waits for the pending frame.
            this.ended = true;
        }

        @Override
        public void onException(final long duration, final Exception error)
        {
            this.error = error;

            // Passes on the duration supplied by the stream rather than elapsedTime.
            fireOnException(duration, MediaStreamController.this.stream, error);
        }

        @Override
        public void onTimeout(final long duration, final long timeout)
        {
            this.timeoutTime = System.currentTimeMillis();

            fireOnTimeout(duration, MediaStreamController.this.stream, timeout);
        }

        @Override
        public void onVideoData(final MediaData data)
        {
            final long currentTime = System.currentTimeMillis();

            final int videoDelay = MediaStreamController.this.videoDelay.get();

            if (this.videoStartTime == 0) { // is first video data?
                this.videoStartTime = currentTime; // set stream start time ...

                this.videoTimestamp = 0; // ... and set video stream timestamp accordingly

                // calculate rtime ...
                if (this.previous != null) {
                    data.rtime = MediaStreamController.this.firstFrameRtime.get();

                    // Mirror of the audio case: video gets the extra gap when the previous
                    // stream's audio ran further.
                    if (this.previous.videoTimestamp < this.previous.audioTimestamp) {
                        // let video catch up with the previous stream's audio
                        data.rtime += (this.previous.audioTimestamp - this.previous.videoTimestamp);
                    }
                }
            }
            else {
                // accumulate frame rtimes
                this.videoTimestamp += data.rtime;
            }

            data.timestamp = this.videoTimestamp;

            // Same pacing as audio, but with the video delay.
            final long delay = Math.max(videoDelay + this.videoStartTime + this.videoTimestamp - currentTime - 1, 0);

            this.pendingTask = MediaStreamController.this.scheduler.schedule(new Runnable() {
                @Override
                public void run()
                {
                    fireOnVideoData(elapsedTime(), data);
                }
            }, delay, TimeUnit.MILLISECONDS);

            this.nextScheduleTime = currentTime + ((int) delay - videoDelay);
        }
    }
}
