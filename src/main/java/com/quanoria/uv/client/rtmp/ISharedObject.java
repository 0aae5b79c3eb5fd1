/*
 * Declares a remote shared object: a named map of attributes that the server keeps in step.
 * Listeners hear of each sync as a list of Change records, and of status events as maps. Change is
 * an immutable record of one entry in a sync. ListenerAdapter lets a listener override only the
 * event it needs.
 */
package com.quanoria.uv.client.rtmp;

import com.quanoria.uv.ObjectEncoding;

import java.util.List;
import java.util.Map;

/**
 * A remote shared object: a named map kept in step with the server.
 */
public interface ISharedObject {

    void addEventListener(IListener listener);

    void removeEventListener(IListener listener);

    void clear();

    void close();

    Object client();

    void client(Object client);

    void connect(INetConnection connection, String params);

    Map<String, Object> data();

    void flush(int minDiskSpace);

    int fps();

    void fps(int fps);

    String getName();

    boolean isPersistent();

    ObjectEncoding objectEncoding();

    void objectEncoding(ObjectEncoding encoding);

    void send(String handler, Object... args);

    void setDirty(String propertyName);

    void setProperty(String propertyName, Object value);

    int size();

    /**
     * One change of a sync. Codes: 0 connected, 1 cleared, 2 attribute changed (new value, or null
     * when removed), 3 status of a rejected change.
     */
    final class Change {
        /**
         * One of the four codes listed above; nothing here checks that the value is in that range.
         */
        public final int code;
        public final String attribute;
        public final Object oldValue;
        public final Object newValue;

        /**
         * For codes that carry no attribute, such as 0 connected or 1 cleared; the attribute and
         * both values stay null.
         */
        public Change(final int code) {
            this(code, null, null, null);
        }

        public Change(final int code, final String attribute, final Object oldValue, final Object newValue) {
            this.code = code;
            this.attribute = attribute;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        @Override
        public String toString() {
            // For example, a removed attribute prints as Change [2,color,red,null].
            return "Change [" + code + "," + attribute + "," + oldValue + "," + newValue + "]";
        }
    }

    /** Shared object events. */
    interface IListener {
        void onSync(ISharedObject so, List<Change> changes);

        void onNetStatus(ISharedObject so, Map<String, Object> info);
    }

    /** No-op {@link IListener}. */
    class ListenerAdapter implements IListener {
        @Override
        public void onSync(final ISharedObject so, final List<Change> changes) {
        }

        @Override
        public void onNetStatus(final ISharedObject so, final Map<String, Object> info) {
        }
    }
}
