/*
 * Keeps the listeners of a stream controller and gives subclasses one fire method per event. Each
 * fire method calls every listener in turn with the arguments it was given. Subclasses implement
 * play and call these methods as the stream runs.
 */
package com.quanoria.uv.stream.support;

import com.quanoria.uv.stream.IMediaStream;
import com.quanoria.uv.stream.MediaData;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the stream controllers: hands the events of a played stream to the listeners.
 * Times are milliseconds since the start.
 */
public abstract class AbstractMediaStreamController {

    /** Events of a controller. */
    public interface IListener {
        void onStart(long time, IMediaStream stream);

        void onStop(long time, IMediaStream stream);

        void onRelease(long time);

        void onAudioData(long time, MediaData data);

        void onVideoData(long time, MediaData data);

        void onException(long time, IMediaStream stream, Exception error);

        void onTimeout(long time, IMediaStream stream, long timeout);
    }

    /**
     * A copy-on-write set. Adding the same listener twice keeps one entry. A listener added or
     * removed during a fire does not disturb that loop, which goes on over the listeners present
     * when it began.
     */
    private final Collection<IListener> listeners = new CopyOnWriteArraySet<IListener>();

    /** Plays the stream up to the given timestamp (ms). */
    public abstract void play(IMediaStream stream, long maxTimestamp);

    public void addListener(final IListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final IListener listener) {
        listeners.remove(listener);
    }

    /**
     * A listener that throws ends the loop: the listeners after it miss the event, and the
     * exception reaches whoever called the fire method.
     */
    protected void fireOnStart(final long time, final IMediaStream stream) {
        for (final IListener l : listeners) {
            l.onStart(time, stream);
        }
    }

    protected void fireOnStop(final long time, final IMediaStream stream) {
        for (final IListener l : listeners) {
            l.onStop(time, stream);
        }
    }

    protected void fireOnRelease(final long time) {
        for (final IListener l : listeners) {
            l.onRelease(time);
        }
    }

    protected void fireOnAudioData(final long time, final MediaData data) {
        for (final IListener l : listeners) {
            l.onAudioData(time, data);
        }
    }

    protected void fireOnVideoData(final long time, final MediaData data) {
        for (final IListener l : listeners) {
            l.onVideoData(time, data);
        }
    }

    protected void fireOnException(final long time, final IMediaStream stream, final Exception error) {
        for (final IListener l : listeners) {
            l.onException(time, stream, error);
        }
    }

    protected void fireOnTimeout(final long time, final IMediaStream stream, final long timeout) {
        for (final IListener l : listeners) {
            l.onTimeout(time, stream, timeout);
        }
    }

    /** Drops the listeners. */
    public void release() {
        // Only the listeners are dropped; addListener still works afterwards.
        listeners.clear();
    }
}
