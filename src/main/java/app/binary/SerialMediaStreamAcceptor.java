/*
 * Forwards audio, video, notification and release calls to a delegate acceptor. Each call is
 * wrapped in a task and either run at once on the caller's thread, when no executor is held, or
 * handed to the executor. Unless direct is set, a supplied executor is first passed through
 * ExecutorWrappers.wrap. dispatch is synchronized, so tasks are submitted one at a time in call
 * order. release calls the delegate's release and then shuts the executor down from inside the
 * task.
 */
package app.binary;

import com.quanoria.uv.stream.IMediaStreamAcceptor;
import com.quanoria.uv.stream.MediaData;

import java.util.concurrent.ExecutorService;

public final class SerialMediaStreamAcceptor implements IMediaStreamAcceptor {

    private final IMediaStreamAcceptor delegate;
    private final ExecutorService executor;

    public SerialMediaStreamAcceptor(final IMediaStreamAcceptor delegate, ExecutorService executor, final boolean direct) {
        this.delegate = delegate;
        // With direct set, the supplied executor is kept exactly as given, including null.
        if (!direct) {
            if (executor == null) {
                executor = null;
            } else {
                executor = ExecutorWrappers.wrap(executor);
            }
        }
        this.executor = executor;
    }

    /**
     * Holding the lock makes submissions from different threads follow one another. With no
     * executor, the delegate call itself runs under this lock.
     */
    private synchronized void dispatch(final Runnable runnable) {
        if (this.executor == null) {
            runnable.run();
        } else {
            this.executor.execute(runnable);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quanoria.uv.stream.IMediaStreamAcceptor#onAudioData(com.quanoria.uv.stream.MediaData)
     */
    @Override
    public void onAudioData(final MediaData mediaData) {
        this.dispatch(new Runnable() {

            @Override
            public void run() {
                SerialMediaStreamAcceptor.this.delegate.onAudioData(mediaData);
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.quanoria.uv.stream.IMediaStreamAcceptor#onNotify(java.lang.Object)
     */
    @Override
    public void onNotify(final Object notification) {
        this.dispatch(new Runnable() {

            @Override
            public void run() {
                SerialMediaStreamAcceptor.this.delegate.onNotify(notification);
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.quanoria.uv.stream.IMediaStreamAcceptor#onVideoData(com.quanoria.uv.stream.MediaData)
     */
    @Override
    public void onVideoData(final MediaData mediaData) {
        this.dispatch(new Runnable() {

            @Override
            public void run() {
                SerialMediaStreamAcceptor.this.delegate.onVideoData(mediaData);
            }
        });
    }

    @Override
    public void release() {
        this.dispatch(new Runnable() {

            @Override
            public void run() {
                SerialMediaStreamAcceptor.this.delegate.release();
                // Shutdown runs after the delegate is released. Under the ExecutorService
                // contract, tasks already queued still run, while later execute calls may be
                // rejected.
                if (SerialMediaStreamAcceptor.this.executor != null) {
                    SerialMediaStreamAcceptor.this.executor.shutdown();
                }
            }
        });
    }
}
