/*
 * Base for microphones that keeps listeners in a copy-on-write set and lets subclasses push audio
 * frames to each of them through fireOnAudioData.
 */
package com.quanoria.uv.client.microphone;

import com.quanoria.uv.client.IMicrophone;
import com.quanoria.uv.stream.MediaData;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Microphone that keeps its listeners and hands each frame to them.
 */
public abstract class AbstractMicrophone implements IMicrophone {

    /**
     * Adding the same listener twice keeps one entry, and each loop iterates a snapshot, so
     * listeners may add or remove themselves during dispatch.
     */
    private final Collection<IListener> listeners = new CopyOnWriteArraySet<IListener>();

    @Override
    public void addListener(final IListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(final IListener listener) {
        listeners.remove(listener);
    }

    protected void fireOnAudioData(final MediaData data) {
        // Each listener runs in turn on the caller's thread, and an exception from one stops
        // delivery to the later ones.
        for (final IListener l : listeners) {
            l.onAudioData(data);
        }
    }
}
