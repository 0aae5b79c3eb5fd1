/*
 * Compares two values structurally: arrays of any component type (through reflection), maps and
 * lists are walked recursively, and every other value falls back to its own equals. Arrays only
 * match arrays, maps only maps and lists only lists, so an Object[] never equals a List with the
 * same elements.
 */
package util;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Deep equality of values as AMF produces them: maps, lists and arrays compared element by element.
 */
public final class Comparison {

    private Comparison() {
    }

    public static boolean deepEquals(final Object a, final Object b) {
        // Identity covers two nulls and the same instance; past the null check both sides are
        // non-null.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.getClass().isArray() && b.getClass().isArray()) {
            final int n = Array.getLength(a);
            if (n != Array.getLength(b)) {
                return false;
            }
            for (int i = 0; i < n; i++) {
                if (!deepEquals(Array.get(a, i), Array.get(b, i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Map && b instanceof Map) {
            final Map<?, ?> ma = (Map<?, ?>) a;
            final Map<?, ?> mb = (Map<?, ?>) b;
            if (ma.size() != mb.size()) {
                return false;
            }
            // With equal sizes, finding every key of one map in the other is enough; containsKey
            // keeps a key mapped to null apart from a missing key.
            for (final Map.Entry<?, ?> e : ma.entrySet()) {
                if (!mb.containsKey(e.getKey()) || !deepEquals(e.getValue(), mb.get(e.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof List && b instanceof List) {
            final List<?> la = (List<?>) a;
            final List<?> lb = (List<?>) b;
            if (la.size() != lb.size()) {
                return false;
            }
            // Walks b with its own iterator in step with a, so no list is indexed; equal sizes
            // keep next() from running past the end.
            final Iterator<?> ib = lb.iterator();
            for (final Object x : la) {
                if (!deepEquals(x, ib.next())) {
                    return false;
                }
            }
            return true;
        }
        return a.equals(b);
    }
}
