/*
 * Wraps a microphone, passing listener registration on to it and adding, at construction, a
 * listener that prints each described audio frame with the milliseconds since the first printed
 * one.
 */
package com.quanoria.uv.client.rtmp.microphone;

import com.quanoria.uv.client.IMicrophone;
import com.quanoria.uv.client.rtmp.MediaDataFactory;
import com.quanoria.uv.stream.MediaData;

/**
 * A wrapper class for microphone instances providing some useful info to the
 * console.
 * 
 */
public final class LogMicrophone implements IMicrophone {

    private final IMicrophone microphoneDelegate;

    /**
     * Constructor.
     * 
     * @param microphoneDelegate
     *            delegate to wrap
     */
    public LogMicrophone(final IMicrophone microphoneDelegate) {
        this.microphoneDelegate = microphoneDelegate;
        this.microphoneDelegate.addListener(new MicrophoneListener());
    }

    @Override
    public void addListener(final IListener listener) {
        this.microphoneDelegate.addListener(listener);
    }

    @Override
    public void removeListener(final IListener listener) {
        this.microphoneDelegate.removeListener(listener);
    }

    final class MicrophoneListener implements IListener {

        private long started;
        private int counter;

        public MicrophoneListener() {
            this.started = 0;
            this.counter = 0;
        }

        @Override
        public void onAudioData(final MediaData mediaData) {
            // The number of frames printed so far is passed in; on a null description the frame is
            // skipped and neither sets the start time nor counts.
            final String description = MediaDataFactory.getAudioDataDescription(mediaData, counter);

            if (description != null) {
                final long now = System.nanoTime();

                if (counter == 0) {
                    started = now;
                }

                // The nanoTime difference is divided by one million and truncated, so 1,999,999 ns
                // shows as 0ms.
                System.out.println("LogMicrophone#on" + description + " " + (now - started) / 1000000L + "ms");
                counter++;
            }
        }

    }

}
