/*
 * Wraps a camera, passing listener registration on to it and, at construction, adding its own
 * listener that prints to standard output the milliseconds elapsed since the first logged event.
 */
package com.quanoria.uv.client.rtmp.camera;

import com.quanoria.uv.client.ICamera;
import com.quanoria.uv.client.rtmp.MediaDataFactory;
import com.quanoria.uv.stream.MediaData;

/**
 * A wrapper class for camera instances providing some useful info to the
 * console.
 * 
 */
public final class LogCamera implements ICamera {

    private final ICamera cameraDelegate;

    /**
     * Constructor.
     * 
     * @param cameraDelegate
     *            delegate to wrap
     */
    public LogCamera(final ICamera cameraDelegate) {
        this.cameraDelegate = cameraDelegate;
        // The listener instance is not kept, so this class has no way to remove it later.
        this.cameraDelegate.addListener(new CameraListener());
    }

    @Override
    public void addListener(final IListener listener) {
        this.cameraDelegate.addListener(listener);
    }

    @Override
    public void removeListener(final IListener listener) {
        this.cameraDelegate.removeListener(listener);
    }

    final class CameraListener implements IListener {

        private long started;
        /**
         * Shared by FLV and video events: the first counted event of either kind sets the start
         * time, and the count is passed to the video description helper.
         */
        private int counter;

        public CameraListener() {
            this.started = 0;
            this.counter = 0;
        }

        @Override
        public void onFlvData(final MediaData mediaData) {
            final long now = System.nanoTime();

            if (counter == 0) {
                started = now;
            }

            // Integer division truncates, so a gap of 2,500,000 ns prints as 2ms.
            System.out.println("LogCamera#onFlvData " + (now - started) / 1000000L + "ms");

            counter++;
        }

        @Override
        public void onVideoData(final MediaData mediaData) {
            // A null description means the frame is neither printed nor counted and does not set
            // the start time.
            final String description = MediaDataFactory.getVideoDataDescription(mediaData, counter);

            if (description != null) {
                final long now = System.nanoTime();

                if (counter == 0) {
                    started = now;
                }

                System.out.println("LogCamera#on" + description + " " + (now - started) / 1000000L + "ms");

                counter++;
            }
        }

    }

}
