/*
 * Base shared-object state kept in memory: a fixed name and persistence flag, plus a client
 * object, frame rate, object encoding and a property map that callers can change freely. Listeners
 * registered here receive sync changes and net-status maps when a subclass calls dispatchSync or
 * dispatchNetStatus, each listener in turn on the calling thread.
 */
package app.binary;

import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.client.rtmp.ISharedObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractSharedObject implements ISharedObject
{
    private final String name;
    private final boolean persistent;

    /**
     * Defaults to this object, and client(null) restores that default, so client() never returns
     * null.
     */
    private Object clientObject = this;
    private int fps = 10;
    private ObjectEncoding encoding = ObjectEncoding.AMF0;
    private Map<String, Object> data = new HashMap<String, Object>(16);

    /**
     * A copy-on-write set ignores duplicate registrations and lets a listener add or remove
     * listeners during a dispatch loop, because each loop walks a snapshot.
     */
    private Collection<IListener> listeners = new CopyOnWriteArraySet<IListener>();

    public AbstractSharedObject(final String name, final boolean persistent)
    {
        this.name = name;
        this.persistent = persistent;
    }

    protected final void dispatchSync(final List<Change> changes)
    {
        for (final IListener listener : listeners)
        {
            listener.onSync(this, changes);
        }
    }

    protected final void dispatchNetStatus(final Map<String, Object> event)
    {
        for (final IListener listener : listeners)
        {
            listener.onNetStatus(this, event);
        }
    }

    @Override
    public void addEventListener(final IListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void clear()
    {
        // Goes through data(), so a subclass that overrides data() clears its own map.
        data().clear();
    }

    @Override
    public Object client()
    {
        return clientObject;
    }

    @Override
    public void client(final Object client)
    {
        this.clientObject = client != null ? client : this;
    }

    @Override
    public Map<String, Object> data()
    {
        return data;
    }

    @Override
    public int fps()
    {
        return fps;
    }

    @Override
    public void fps(final int fps)
    {
        this.fps = fps;
    }

    @Override
    public final String getName()
    {
        return name;
    }

    @Override
    public boolean isPersistent()
    {
        return persistent;
    }

    @Override
    public ObjectEncoding objectEncoding()
    {
        return encoding;
    }

    @Override
    public void objectEncoding(final ObjectEncoding encoding)
    {
        this.encoding = encoding;
    }

    @Override
    public void removeEventListener(final IListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void setProperty(final String key, final Object value)
    {
        // Stores straight into the backing HashMap, which accepts a null key and null values.
        data.put(key, value);
    }
}
