package com.quanoria.uv.stream;

/**
 * Source of media read one message per {@link #retrieve} call, for example a file.
 */
public interface IMediaStream {

    /** Reads the next message and hands it to the listener; false at the end or on error. */
    boolean retrieve(IListener listener);

    void release();

    /** Receives what retrieve reads. Times are in milliseconds. */
    interface IListener {
        void onAudioData(MediaData data);

        void onVideoData(MediaData data);

        void onNotify(Object notification);

        void onEnd(long duration);

        void onException(long duration, Exception error);

        void onTimeout(long duration, long timeout);
    }

    /** No-op {@link IListener}. */
    class ListenerAdapter implements IListener {
        @Override
        public void onAudioData(final MediaData data) {
        }

        @Override
        public void onVideoData(final MediaData data) {
        }

        @Override
        public void onNotify(final Object notification) {
        }

        @Override
        public void onEnd(final long duration) {
        }

        @Override
        public void onException(final long duration, final Exception error) {
        }

        @Override
        public void onTimeout(final long duration, final long timeout) {
        }
    }
}
