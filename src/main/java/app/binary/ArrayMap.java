/*
 * Stores key-value pairs in a growable array of Node entries and answers every lookup by scanning
 * that array, so it suits maps of only a few entries. put, get and remove all find keys through
 * indexOf. put either overwrites a value in place or appends a node at the end. remove shifts
 * later entries left, so live entries always sit packed in slots 0 to count-1. entrySet gives a
 * read-only view built over the current array and count, and its iterator walks the array skipping
 * null slots.
 */
package app.binary;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Array-backed Map implementation for handling small Maps. Lookups are linear searches over the stored
 * entries, so it performs poorly for large maps.
 *
 * @param <K> the class of the map's keys.
 * @param <V> the class of the map's values.
 *
 * @see AbstractMap
 * @see Map
 *
 */
public final class ArrayMap<K, V> extends AbstractMap<K, V> implements Map<K, V> {

    /**
     * Entry with a fixed key and a replaceable value; setValue hands back the value it replaced,
     * which put returns as the previous mapping.
     */
    class Node<K, V> implements Map.Entry<K, V> {

        public final K key;
        public V value;

		public Node(final K key, final V value) {
            this.key = key;
            this.value = value;
		}

        @Override
        public final K getKey() {
            return key;
        }

        @Override
        public final V getValue() {
            return value;
        }

        @Override
        public final V setValue(V value) {
            V org = this.value;
            this.value = value;

            return org;
        }

    }

    /**
     * Backing array; live entries occupy indexes 0 to count-1 and every slot from count onward is
     * null.
     */
    private Node<K, V>[] entries;

    /**
     * When false, put skips the key search and always appends, so one key can be stored more than
     * once; get and remove then act on whichever copy indexOf finds first.
     */
    private boolean useIndex = true;
    private int count = 0; // current number of elements in the ArrayMap

    /**
     * Constructs a new empty array-map.
     *
     */
    public ArrayMap() {
        this(16);
    }

    /**
     * Constructs a new empty array-map that has the specified initial capacity.
     *
     * @param initialCapacity the initial capacity of this map.
     *
     */
    public ArrayMap(final int initialCapacity) {
        this(initialCapacity, true);
    }

    /**
     * Constructs a new empty array-map that has the specified initial capacity.
     *
     * @param initialCapacity the initial capacity of this map.
     * @param useIndex whether put looks for an existing entry of the key before appending.
     *
     */
    public ArrayMap(final int initialCapacity, final boolean useIndex) {
        this.useIndex = useIndex;
        // The array is allocated at exactly initialCapacity; put doubles it only when every slot
        // is used.
        entries = new Node[initialCapacity];
    }

    /**
     * Scans for an identical key first and only then for an equal one, so a key passed by
     * reference is matched without any equals call; returns -1 when neither pass matches.
     */
    private int indexOf(final Object k) {
        for (int i = 0; i < this.count; ++i) {
            if (entries[i].key == k) {
                return i;
            }
        }

        for (int i = 0; i < this.count; ++i) {
            if (entries[i].key.equals(k)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void clear() {
        count = 0;

        // Nulls every slot, not just the first count, so the array no longer references removed
        // nodes.
        for (int i = 0; i < entries.length; i++) {
            entries[i] = null;
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // The view keeps the array reference and count as they are now; a later put that replaces
        // the array or changes count is not seen by it, though in-place value changes are.
        return new EntrySet<K, V>(entries, count);
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(final Object k) {
        final int loc;

        // Returns null both when the key is absent and when it maps to a null value.
        return (loc = indexOf(k)) < 0 ? null : (V) entries[loc].value;
    }

    @Override
    public V put(final K k, final V v) {
        // With indexing on, an existing key has its value replaced and the old value returned;
        // otherwise a new node goes at index count and null is returned.
        final int i = this.useIndex ? this.indexOf(k) : -1;
        final V prev;

        if (i < 0) {
            if (this.count < this.entries.length) {
                entries[this.count++] = new Node<K, V>(k, v);
            } else {
                // When full, copies into an array twice as long before appending; a full 16-slot
                // array becomes 32 slots with the new entry at index 16.
                final Node<K, V>[] temp = new Node[this.entries.length * 2];
                System.arraycopy(this.entries, 0, temp, 0, this.entries.length);
                temp[this.count++] = new Node<K, V>(k, v);
                this.entries = temp;
            }

            prev = null;
        } else {
            prev = this.entries[i].setValue(v);
        }

        return prev;
    }

    @Override
    public V remove(final Object k) {
        final int i = this.indexOf(k);

        if (i < 0) {
            return null;
        } else {
            final Node<K, V> node = this.entries[i];
            // Decrementing first makes count the index of the last old entry; the loop moves each
            // later entry down one slot, then that last slot is cleared. Removing index 0 of three
            // entries moves entries 1 and 2 to slots 0 and 1 and nulls slot 2.
            this.count--;

            for (int j = i; j < this.count; j++) {
                this.entries[j] = this.entries[j + 1];
            }

            this.entries[this.count] = null;
            return node.value;
        }
    }

    @Override
    public int size() {
        return this.count;
    }

    /**
     * Read-only entry view; remove through its iterator throws UnsupportedOperationException.
     */
    final class EntrySet<K, V> extends AbstractSet<Map.Entry<K, V>> {

        private final Node<K, V> buckets[];
        private final int count;

        public EntrySet(final Node<K, V> buckets[], final int count) {
            this.buckets = buckets;
            this.count = count;
        }

        @Override
        public Iterator<Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        @Override
        public int size() {
            return this.count;
        }

        final class EntryIterator implements Iterator {

            private int pos = 0, returned = 0; // position in buckets, entries returned so far

            public EntryIterator() {
            }

            @Override
            public boolean hasNext() {
                return returned < count;
            }

            @Override
            public Object next() {
                return nextEntry();
            }

            public Map.Entry<K, V> nextEntry() {
                Node<K, V> entry;

                // Moves pos past null slots to the next entry; because the map keeps entries
                // packed from slot 0 they come out in array order, and hasNext stops after count
                // entries.
                while ((entry = buckets[pos++]) == null) {
                    ;
                }

                ++returned;

                return entry;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

        }

    }

}
