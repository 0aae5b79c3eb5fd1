/*
 * Client-side shared object that routes its operations through a Channel, either given to the
 * first constructor or taken from a NetConnection in connect, and close flushes the object and
 * drops that channel. While no channel is held, reads return an empty map or zero and send does
 * nothing, while flush and setDirty throw on the client side in every case. Sync and data events
 * come back through an inner listener handed to the channel in connect.
 */
package com.quanoria.uv.client.rtmp;

import app.binary.Channel;
import app.binary.AbstractSharedObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side shared object.
 * 
 */
public final class SharedObject extends AbstractSharedObject implements ISharedObject {

    /**
     * Null until set by the first constructor or by connect; close sets it back to null, after
     * which connect can take a channel again.
     */
    private Channel remote = null;

    /**
     * Creates a default shared object.
     * 
     * @param remote
     *            remote channel
     * @param name
     *            shared object name
     * @param isPersistent
     *            presence of persistent data
     */
    public SharedObject(final Channel remote, final String name, final boolean isPersistent) {
        super(name, isPersistent);
        this.remote = remote;
    }

    /**
     * Creates a transient shared object.
     * 
     * @param name
     */
    public SharedObject(final String name) {
        this(name, false);
    }

    /**
     * Creates a shared object.
     * 
     * @param name
     * @param isPersistent
     */
    public SharedObject(final String name, final boolean isPersistent) {
        super(name, isPersistent);
    }

    @Override
    public void close() {
        if (remote != null) {
            remote.flushSharedObject(this);
            remote = null;
        }
    }

    @Override
    public void connect(final INetConnection connection, final String connectParams) {
        // A channel already held is kept; otherwise the cast means connection must be a
        // NetConnection.
        if (remote == null)
            remote = ((NetConnection) connection).sharedObjectChannel;

        // Each call hands the channel a new listener instance.
        remote.attachSharedObjectListener(connection, this, connectParams, new SharedObjectListener());
    }

    @Override
    public Map<String, Object> data() {
        return remote == null ? new HashMap<String, Object>() : remote.getSharedObjectData(this);
    }

    @Override
    public void flush(final int initialCapacity) {
        throw new IllegalArgumentException("Method is not supported on client side");
    }

    @Override
    public void send(final String handler, final Object... args) {
        if (remote != null)
            remote.callSharedObjectMethod(this, handler, args);
    }

    @Override
    public void setDirty(final String propertyName) {
        throw new IllegalArgumentException("Method is not supported on client side");
    }

    @Override
    public void setProperty(final String propertyName, final Object propertyValue) {
        // There is no channel check here, unlike send, so a channel must be held before this is
        // called.
        remote.setSharedObjectProperty(this, propertyName, propertyValue);
    }

    @Override
    public int size() {
        return remote == null ? 0 : remote.getSharedObjectData(this).size();
    }

    class SharedObjectListener extends Channel.NetStreamAdapter {

        public SharedObjectListener() {
        }

        @Override
        public void onIOError(final String message) {
        }

        @Override
        public void onSync(final List<ISharedObject.Change> sc) {
            SharedObject.this.dispatchSync(sc);
        }

        public void onData(final Map<String, Object> data) {
            // Merges into whatever map data() returns, which with no channel is a new empty map.
            SharedObject.this.data().putAll(data);
        }

    }

}
