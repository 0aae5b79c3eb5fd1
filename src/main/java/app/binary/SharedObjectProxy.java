/*
 * Client-side mirror of one shared object that keeps confirmed values in a local store and batches
 * local edits. Local puts, removes, invokes, clears and close become events in one pending
 * message; flush hands it to the UpdateSink and starts a fresh batch. Incoming messages go through
 * applyUpdate, which adopts their version, applies each event to the store and passes the
 * resulting changes to the sync listener.
 */
package app.binary;

import com.quanoria.uv.client.rtmp.ISharedObject;
import com.quanoria.uv.invoker.IMethodInvoker;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SharedObjectProxy
{

    /** Receives pending shared object updates on flush */
    public interface UpdateSink
    {
        void onUpdate(final SharedObjectMessage update);
    }

    /**
     * Stored in place of null because ConcurrentHashMap refuses null values; get and containsValue
     * translate between the two.
     */
    private static final Object NULL_VALUE = new Object();

    private final String                     name;
    private final ISharedObject              sharedObject;
    private final boolean                    persistent;
    private final Channel.SyncListener        syncListener;
    private final UpdateSink                 updateSink;
    /**
     * Null until setMethodInvoker is called; while null, type-6 events in applyUpdate are skipped.
     */
    private IMethodInvoker                   methodInvoker = null;
    /**
     * Taken from the last applied update and stamped onto each new pending message, so a batch
     * carries the version current when its first event was queued.
     */
    private int                                version       = 0;
    private SharedObjectMap<String, Object>  store         = null;
    /**
     * Created or swapped only under this object's lock, so an event queued while flush runs lands
     * either in the flushed message or in a new one.
     */
    private volatile SharedObjectMessage      pendingUpdate = null;

    /**
     * Creates a remote shared object proxy.
     *
     * @param sharedObject shared object
     * @param updateSink update sink
     */
    public SharedObjectProxy(final ISharedObject sharedObject, final Channel.SyncListener syncListener, final UpdateSink updateSink)
    {
        this.sharedObject = sharedObject;
        this.name = sharedObject.getName();
        this.persistent = sharedObject.isPersistent();
        this.syncListener = syncListener;
        this.updateSink = updateSink;
        this.store = new SharedObjectMap<String, Object>(new ConcurrentHashMap<String, Object>(16));
    }

    /**
     * No ISharedObject here, so sharedObject stays null; a type-6 event applied with an invoker
     * set throws NullPointerException at sharedObject.client().
     */
    public SharedObjectProxy(final String name, final boolean persistent, final Channel.NetStreamListener syncListener, final UpdateSink updateSink)
    {
        this.sharedObject = null;
        this.name = name;
        this.persistent = persistent;
        this.syncListener = syncListener;
        this.updateSink = updateSink;

        this.store = new SharedObjectMap<String, Object>(new ConcurrentHashMap<String, Object>(16));
    }

    /**
     * All queued events share one message stamped with the version current when the message was
     * created. An event equal to one already queued (same type and key) replaces it at the end of
     * the list.
     */
    private synchronized void queueChange(final SharedObjectMessage.SharedObjectEvent event)
    {
        if (pendingUpdate == null)
        {
            pendingUpdate = new SharedObjectMessage(name, version, persistent);
        }
        pendingUpdate.events.remove(event);
        pendingUpdate.events.add(event);
    }

    public final String getName()
    {
        return name;
    }

    /**
     * Applies remote update to local cache.
     *
     * @param update received update
     */
    public List<ISharedObject.Change> applyUpdate(final SharedObjectMessage update)
    {
        // The version is adopted before any event is applied, even if a later event throws.
        version = update.version;
        List<ISharedObject.Change> changes = new ArrayList<ISharedObject.Change>(update.events.size());
        for (final SharedObjectMessage.SharedObjectEvent event : update.events)
        {
            switch (event.type)
            {
                // Types 8 and 11 yield key-less changes of kind 1 and 0 and leave the store alone.
                case 8:
                    changes.add(new ISharedObject.Change(1));
                    break;
                case 11:
                    changes.add(new ISharedObject.Change(0));
                    break;
                // Type 4 writes the incoming value directly; oldValue is read through get, so a
                // stored null placeholder is reported as null.
                case 4:
                {
                    final String key = event.key;
                    final Object oldValue = store.get(key);
                    final Object value = store.putRaw(key, event.data);
                    changes.add(new ISharedObject.Change(2, key, oldValue, value));
                    break;
                }
                // Type 5 moves this client's pending value for the key into the store; if nothing
                // was pending, null is stored and reported.
                case 5:
                {
                    final String key = event.key;
                    final Object oldValue = store.get(key);
                    final Object value = store.commitPending(key);
                    changes.add(new ISharedObject.Change(2, key, oldValue, value));
                    break;
                }
                case 9:
                {
                    final String key = event.key;
                    final Object oldValue = store.removeRaw(key);
                    changes.add(new ISharedObject.Change(2, key, oldValue, null));
                    break;
                }
                // Type 7 is reported with the same value as old and new and is never stored.
                case 7:
                {
                    final String key = event.key;
                    final Object value = event.data;
                    changes.add(new ISharedObject.Change(3, key, value, value));
                    break;
                }
                // Type 6 calls the method named by the key on the shared object's client, with the
                // data cast to Object[]; a non-array payload throws ClassCastException.
                case 6:
                    if (methodInvoker != null)
                    {
                        methodInvoker.invoke(sharedObject.client(), event.key, null, (Object[])event.data);
                    }
                    break;
                // Other types, including 1, 2, 3 and 10 that this class queues itself, are
                // ignored.
                default:
                    break;
            }
        }

        // The list is never null, so the listener hears every update, with an empty list when
        // nothing changed.
        if (changes != null)
        {
            syncListener.onSync(changes);
        }

        return changes;
    }

    public void setMethodInvoker(final IMethodInvoker methodInvoker)
    {
        this.methodInvoker = methodInvoker;
    }

    public void queueInvoke(final String name, final Object... arguments)
    {
        queueChange(new SharedObjectMessage.SharedObjectEvent(6, name, arguments));
    }

    public void queueClear()
    {
        // Queues the request but leaves the local store as it is.
        queueChange(new SharedObjectMessage.SharedObjectEvent(1));
    }

    public void close()
    {
        // Flushing at once sends the close event in the same message as any edits still queued.
        queueChange(new SharedObjectMessage.SharedObjectEvent(2));
        flush();
    }

    public Map<String, Object> getData()
    {
        return store;
    }

    public int getVersion()
    {
        return 0;
    }

    public void flush()
    {
        final SharedObjectMessage pending;
        // Only the swap is locked; the sink runs outside the lock. With nothing queued, flush does
        // nothing.
        synchronized (this)
        {
            pending = pendingUpdate;
            pendingUpdate = null;
        }
        if (pending != null)
        {
            updateSink.onUpdate(pending);
        }
    }

    /**
     * Map implementation storing locally updated changes (not acknowledged yet by server) as
     * pending and notifying change to an update queue.
     */
    final class SharedObjectMap<K, V> extends AbstractMap
    {
        private final Map<String, Object> backing;
        /**
         * Local writes not yet confirmed, kept apart from backing so get keeps returning the
         * confirmed value; guarded by its own monitor because HashMap is not thread-safe.
         */
        private final Map<String, Object> pending;

        public SharedObjectMap(Map<String, Object> backing)
        {
            this.backing = backing;
            this.pending = new HashMap<String, Object>(16);
        }

        private Object takePending(String key)
        {
            synchronized (pending)
            {
                return pending.remove(key);
            }
        }

        private void setPending(String key, Object value)
        {
            synchronized (pending)
            {
                pending.put(key, value);
            }
        }

        /**
         * For example, put("a", 5) leaves a=5 in pending and queues a type-3 event; when a type-5
         * event for "a" is applied, 5 moves into backing and is returned.
         */
        public Object commitPending(String key)
        {
            Object value = takePending(key);
            backing.put(key, value == null ? NULL_VALUE : value);
            return value;
        }

        public Object putTracked(String key, Object value)
        {
            // Returns the confirmed value rather than the new one and leaves backing unchanged.
            final Object oldValue = backing.get(key);
            setPending(key, value);
            queueChange(new SharedObjectMessage.SharedObjectEvent(3, key, value));
            return oldValue;
        }

        public Object removeRaw(final String key)
        {
            return backing.remove(key);
        }

        public Object putRaw(String key, Object value)
        {
            backing.put(key, value == null ? NULL_VALUE : value);
            return value;
        }

        /**
         * Each remove only queues a type-10 event, so every key is still in backing when clear
         * returns.
         */
        @Override
        public void clear()
        {
            for (String key : backing.keySet())
            {
                remove(key);
            }
        }

        @Override
        public boolean containsKey(Object arg0)
        {
            return backing.containsKey(arg0);
        }

        @Override
        public boolean containsValue(Object arg0)
        {
            return backing.containsValue(arg0 == null ? NULL_VALUE : arg0);
        }

        /**
         * Exposes backing directly, as keySet and values do: entries may hold the null
         * placeholder, and edits through these views bypass the event queue.
         */
        @Override
        public Set<Map.Entry<String, Object>> entrySet()
        {
            return backing.entrySet();
        }

        @Override
        public Object get(Object key)
        {
            Object value = backing.get(key);
            return value == NULL_VALUE ? null : value;
        }

        @Override
        public Set<String> keySet()
        {
            return backing.keySet();
        }

        /**
         * Casts the key to String, so any other key type throws ClassCastException.
         */
        @Override
        public Object put(Object key, Object value)
        {
            return putTracked((String)key, value);
        }

        @Override
        public Object remove(Object key)
        {
            // Nothing is removed locally; a type-10 event is queued only when the key is present,
            // and an absent key returns null without queueing anything.
            Object oldValue = backing.get(key);
            if (oldValue != null)
            {
                queueChange(new SharedObjectMessage.SharedObjectEvent(10, key.toString(), null));
                return oldValue;
            }
            else
            {
                return null;
            }
        }

        @Override
        public int size()
        {
            return backing.size();
        }

        @Override
        public Collection<Object> values()
        {
            return backing.values();
        }
    }
}
