/*
 * Holds a shared-object message made of a name, a version, a persistence flag and an ordered list
 * of events. Message equality goes through EqualityUtils.equalsSharedObject, which compares names
 * ignoring case, version, persistence and every event including its data. SharedObjectEvent.equals
 * used alone looks only at key and type.
 */
package app.binary;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Shared object message.
 */

public final class SharedObjectMessage implements Serializable {

    public static final class SharedObjectEvent implements Serializable {

        /**
         * Events with the same key and type are equal even when their data differs, so (1, "a", 5)
         * equals (1, "a", 7); an event with a null key equals only itself.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null) {
                if (obj == this) {
                    result = true;
                } else if (obj instanceof SharedObjectEvent) {
                    SharedObjectEvent event = (SharedObjectEvent) obj;
                    // The conditional binds looser than &&, so when key is non-null both the key
                    // and the type must match.
                    result = key == null ? false : key.equals(event.key) && type == event.type;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Hashes the key alone, which suits equals because equal events always have equal
            // keys; a null key gives 0.
            return key == null ? 0 : key.hashCode();
        }

        /**
         * Array data prints element by element; any other value uses its own toString.
         */
        @Override
        public String toString() {
            return "SharedObjectMessage.Event ["
                    + type
                    + ","
                    + key
                    + ","
                    + (data instanceof Object[] ? Arrays.toString((Object[]) data) : data)
                    + "]";
        }

        /** @serial shared object type */
        public int type;

        /** @serial shared object key */
        public String key;

        /** @serial shared object value */
        public Object data;

        public SharedObjectEvent() {
        }

        /**
         * Type-only event with null key and data; under SharedObjectEvent.equals it equals only
         * itself.
         */
        public SharedObjectEvent(int type) {
            this.type = type;
            this.key = null;
            this.data = null;
        }

        public SharedObjectEvent(int type, String key, Object data) {
            this.type = type;
            this.key = key;
            this.data = data;
        }

    }

    /** @serial name */
    public String name;

    /** @serial version */
    public int version;

    /** @serial persistent */
    public boolean persistent;

    /** @serial events */
    public List<SharedObjectEvent> events;

    /** Constructs a message object. */
    public SharedObjectMessage() {
    }

    /**
     * Constructs a message object.
     * 
     * @param name
     *            name
     * @param version
     *            version
     * @param persistent
     *            persistent
     */
    public SharedObjectMessage(String name, int version, boolean persistent) {
        // Starts with a new empty LinkedList, so events can be added afterwards.
        this(name, version, persistent, new LinkedList<SharedObjectEvent>());
    }

    /**
     * Constructs an message object.
     * 
     * @param name
     *            name
     * @param version
     *            version
     * @param persistent
     *            persistent
     * @param events
     *            events
     */
    public SharedObjectMessage(String name, int version, boolean persistent, List<SharedObjectEvent> events) {
        // The given list is stored by reference, so later changes to it show up in this message.
        this.name = name;
        this.version = version;
        this.persistent = persistent;
        this.events = events;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj instanceof SharedObjectMessage) {
                result = EqualityUtils.equalsSharedObject(this, (SharedObjectMessage) obj);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Returns 0 when name is null.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        // events must be non-null because toArray is called on it; each event prints through
        // SharedObjectEvent.toString.
        return "SharedObjectMessage [" + name + "," + version + "," + persistent + ","
                + Arrays.toString(events.toArray()) + "]";
    }

}
