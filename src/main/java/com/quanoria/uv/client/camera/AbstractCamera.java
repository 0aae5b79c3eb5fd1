/*
 * Base for cameras that keeps listeners in a copy-on-write set and lets subclasses push frames
 * through fireOnVideoData. This class dispatches only onVideoData.
 */
package com.quanoria.uv.client.camera;

import com.quanoria.uv.client.ICamera;
import com.quanoria.uv.stream.MediaData;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Camera that keeps its listeners and hands each frame to them.
 */
public abstract class AbstractCamera implements ICamera {

    /**
     * Adding a listener twice keeps one entry, and each loop iterates a snapshot, so listeners may
     * be added or removed during dispatch.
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

    protected void fireOnVideoData(final MediaData data) {
        // Listeners run one by one on the caller's thread, and an exception from one stops
        // delivery to the rest.
        for (final IListener l : listeners) {
            l.onVideoData(data);
        }
    }
}
